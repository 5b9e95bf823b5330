/*
 * Builds the age choices for a dropdown: one text value per whole age from 18 through 99, in
 * ascending order.
 */
package com.vallenex.theflist.utilities;

import com.vallenex.theflist.classes.subclasses.dropdown.FCButtonValue;

import java.util.ArrayList;
import java.util.List;

public class FCAge {

    public static List<FCButtonValue> getAges(){
        List<FCButtonValue> ages = new ArrayList<>();
        for(int a = 18; a < 100; a++){
            ages.add(new FCButtonValue(a + ""));
        }
        return ages;
    }
}
