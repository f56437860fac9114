package com.valmera.forhouse.Buyurtma;

/**
 * Menu (product group) row: id, name and the number of products in it.
 */
public class Menu_list {
    String Id;
    String Nomi;
    String Soni;

    public Menu_list(String id, String nomi, String soni) {
        this.Id = id;
        this.Nomi = nomi;
        this.Soni = soni;
    }

    public String getId() {
        return Id;
    }

    public String getNomi() {
        return Nomi;
    }

    public String getSoni() {
        return Soni;
    }
}
