package com.valmera.forhouse.Asosiy;

/**
 * Supplier row: picked from a list like a store, but it has no debt.
 */
public class Postavshik_list extends Dokon_list {

    public Postavshik_list(String id, String nomi, String vaqti) {
        super(id, nomi, "", vaqti);
    }
}
