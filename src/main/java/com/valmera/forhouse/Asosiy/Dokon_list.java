package com.valmera.forhouse.Asosiy;

/**
 * Store row of the pick lists: id, name, debt and the debt's time.
 */
public class Dokon_list {
    String Dokon_id;
    String Dokon_nomi;
    String Qarzi;
    String Vaqti;

    public Dokon_list(String dokon_id, String dokon_nomi, String qarzi, String vaqti) {
        this.Dokon_id = dokon_id;
        this.Dokon_nomi = dokon_nomi;
        this.Qarzi = qarzi;
        this.Vaqti = vaqti;
    }

    public String getDokon_id() {
        return Dokon_id;
    }

    public String getDokon_nomi() {
        return Dokon_nomi;
    }

    public String getQarzi() {
        return Qarzi;
    }

    public String getVaqti() {
        return Vaqti;
    }
}
