/*
 * Holds one cart line: Tovar_id, Nomi, Soni and Narxi. Korzina_adapter displays these fields.
 * Korzina_oyna multiplies Narxi by Soni for its total, copies the fields to preferences for
 * editing, and writes them into the order request string.
 */
package com.valmera.forhouse.Korzina;

public class Korzina_list {
    String Tovar_id;
    String Nomi;
    double Soni;
    double Narxi;

    public Korzina_list() {
    }

    public Korzina_list(String tovar_id, String nomi, double soni, double narxi) {
        Tovar_id = tovar_id;
        Nomi = nomi;
        Soni = soni;
        Narxi = narxi;
    }

    public String getTovar_id() {
        return Tovar_id;
    }

    public void setTovar_id(String tovar_id) {
        Tovar_id = tovar_id;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public double getSoni() {
        return Soni;
    }

    public void setSoni(double soni) {
        Soni = soni;
    }

    public double getNarxi() {
        return Narxi;
    }

    public void setNarxi(double narxi) {
        Narxi = narxi;
    }
}
