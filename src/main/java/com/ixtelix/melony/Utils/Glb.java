/*
 * Process-wide static state shared by measurement code: the two adjustment values, three
 * per-reading frequencies, raw and magnitude lists for three captures, and the final frequency and
 * result flag. f_ini resets the integer fields and zeroes frequency_pcm, but leaves the six lists
 * and result unchanged.
 */
package com.ixtelix.melony.Utils;

import java.util.ArrayList;
import java.util.List;

public class Glb {
    public static int frequency_adjust = 0;
    public static int sensitivity_adjust = 0;
    public static int[] frequency_pcm = new int[3];
    public static List<Integer> pcm_value_1 = new ArrayList<Integer>();
    public static List<Integer> pcm_value_1_fouriered_abs = new ArrayList<Integer>();
    public static List<Integer> pcm_value_2 = new ArrayList<Integer>();
    public static List<Integer> pcm_value_2_fouriered_abs = new ArrayList<Integer>();
    public static List<Integer> pcm_value_3 = new ArrayList<Integer>();
    public static List<Integer> pcm_value_3_fouriered_abs = new ArrayList<Integer>();
    public static int frequency_result = 0;
    public static int frequency_set = 0;
    public static boolean result = false;

    public static void f_ini() {
        frequency_adjust = 0;
        sensitivity_adjust = 0;
        for(int id = 0; id<frequency_pcm.length; id++) {
            frequency_pcm[id] = 0;
        }
        frequency_result = 0;
        frequency_set = 0;
    }
}
