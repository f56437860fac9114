/*
 * Holds one product row with its id, name, menu id, price, stock and stock time, all kept as
 * strings and exposed through plain getters and setters.
 */
package com.valmera.forhouse.Buyurtma;

public class Tovar_list {

    /**
     * Fields are package-private, so classes in this package can also read them without the
     * getters.
     */
    String Id;
    String Nomi;
    String Menu_id;
    String Narxi;
    String Qoldiq;
    String Qoldiq_vaqti;

    /**
     * Sets only the id; every other field stays null, so callers reading the name or price get
     * null.
     */
    public Tovar_list(String id) {
        this.Id = id;
    }

    public Tovar_list(String id, String nomi, String menu_id, String narxi, String qoldiq, String qoldiq_vaqti) {
        this.Id = id;
        this.Nomi = nomi;
        this.Menu_id = menu_id;
        this.Narxi = narxi;
        this.Qoldiq = qoldiq;
        this.Qoldiq_vaqti = qoldiq_vaqti;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public String getMenu_id() {
        return Menu_id;
    }

    public void setMenu_id(String menu_id) {
        Menu_id = menu_id;
    }

    public String getNarxi() {
        return Narxi;
    }

    public void setNarxi(String narxi) {
        Narxi = narxi;
    }

    public String getQoldiq() {
        return Qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        Qoldiq = qoldiq;
    }

    public String getQoldiq_vaqti() {
        return Qoldiq_vaqti;
    }

    public void setQoldiq_vaqti(String qoldiq_vaqti) {
        Qoldiq_vaqti = qoldiq_vaqti;
    }
}
