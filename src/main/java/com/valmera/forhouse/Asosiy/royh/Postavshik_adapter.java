package com.valmera.forhouse.Asosiy.royh;

import android.content.Context;

import com.valmera.forhouse.Asosiy.Postavshik_list;

import java.util.ArrayList;

/**
 * Supplier pick list: the store pick list over supplier rows.
 */
public class Postavshik_adapter extends Press_royh_adapter {

    public Postavshik_adapter(Context context, int layout, ArrayList<Postavshik_list> lists) {
        super(context, layout, lists);
    }

    @Override
    public Postavshik_list getItem(int i) {
        return (Postavshik_list) super.getItem(i);
    }
}
