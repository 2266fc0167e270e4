/*
 * Plain JUnit tests, with no Android runtime, for Func's result and frequency helpers and for
 * Fourier's transform.
 */
package com.ixtelix.melony.Utils;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FuncTest {

    @Test
    public void resultAveragesTheClosestPairAndATieTakesTheUpper() {
        // For 130, 104, 100 the closest pair is 104 and 100, giving a mean of 102. For 110, 100,
        // 120 both pairs differ by 10, so the upper pair 110 and 120 gives 115.
        assertEquals(102, Func.f_cal_result(130, 104, 100));
        assertEquals(115, Func.f_cal_result(110, 100, 120));
    }

    @Test
    public void frequencyClimbsToThePeakAndTurnsItIntoHertz() {
        List<Integer> spectrum = new ArrayList<>(Collections.nCopies(1000, 10));
        for (int i = 40; i <= 60; i++) spectrum.set(i, 1000 - 40 * Math.abs(i - 50));
        spectrum.set(10, 5000);
        // The peak at bin 50 of 1000 values gives 50 * 4000 / (2 * 1000) = 100, the same form as
        // 25 * 4000 / 40 below for 20 values; the taller spike at bin 10 is not chosen.
        assertEquals(100, Func.f_search_wave_frequency(spectrum));

        // With nothing past index 25 no peak is found and the search stays on bin 25.
        assertEquals(25 * 4000 / 40, Func.f_search_wave_frequency(Collections.nCopies(20, 7)));
    }

    @Test
    public void fftPutsAToneInItsBin() {
        double[] re = new double[64], im = new double[64];
        // Five whole cycles over 64 samples: a real cosine splits into bins 5 and 64 - 5 = 59,
        // each with magnitude 64 / 2 = 32.
        for (int i = 0; i < 64; i++) re[i] = Math.cos(2 * Math.PI * 5 * i / 64);
        Fourier.f_fft(re, im);
        for (int k = 0; k < 64; k++) {
            double expected = k == 5 || k == 59 ? 32 : 0;
            assertEquals("bin " + k, expected, Math.hypot(re[k], im[k]), 1e-9);
        }
    }
}
