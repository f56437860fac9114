/*
 * Holds one user account as nine string fields, with a no-argument constructor, an all-fields
 * constructor, and getters and setters. Reg_oyna copies eight of these fields into the local
 * constants table after login; adminmi is kept here but not written there.
 */
package com.valmera.forhouse.Reg;

public class UserModel {
    String agent_id;
    String nomi;
    String telefon;
    String parol;
    String holati;
    String adminmi;
    String filial_id;
    String kurs_vaqti;
    String kurs;


    public UserModel(){}
    /**
     * The parameters take kurs before kurs_vaqti, the reverse of the field order, so callers must
     * pass them in this order. Every value, including null, is stored as given.
     */
    public UserModel(String agent_id, String nomi, String telefon, String parol, String holati,String adminmi,String filial_id,String kurs,String kurs_vaqti) {
        this.agent_id = agent_id;
        this.nomi = nomi;
        this.telefon = telefon;
        this.parol = parol;
        this.holati = holati;
        this.adminmi= adminmi;
        this.filial_id= filial_id;
        this.kurs_vaqti=kurs_vaqti;
        this.kurs=kurs;
    }
    public String getKurs() {return kurs;}
    public void setKurs(String kurs) {this.kurs = kurs;}
    public String getKurs_vaqti() {return kurs_vaqti;}
    public void setKurs_vaqti(String kurs_vaqti) {this.kurs_vaqti = kurs_vaqti;}
    public String getFilial_id() {return filial_id;}
    public void setFilial_id(String filial_id) {this.filial_id = filial_id;}
    public String getAdminmi() {
        return adminmi;
    }
    public void setAdminmi(String adminmi) {this.adminmi = adminmi;}
    public String getAgent_id() {
        return agent_id;
    }
    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }
    public String getNomi() {
        return nomi;
    }
    public void setNomi(String nomi) {
        this.nomi = nomi;
    }
    public String getTelefon() {
        return telefon;
    }
    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }
    public String getParol() {
        return parol;
    }
    public void setParol(String parol) {
       this.parol = parol;
    }
    public String getHolati() {
        return holati;
    }
    public void setHolati(String holati) {
        this.holati = holati;
    }
}
