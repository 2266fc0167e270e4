package com.ixtelix.melony.Utils;

public class Fourier {
    /**
     * In-place radix-2 fast Fourier transform of re + i*im. The length must be a power of two
     * (MainFragment pads the samples to one with f_pcm_extend).
     */
    public static void f_fft(double[] re, double[] im) {
        int n = re.length;
        // Bit-reversal permutation.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            // Adds one to j as a bit-reversed counter: it clears the high set bits, then sets the
            // first clear one. For n = 8, j runs 0, 4, 2, 6, 1, 5, 3, 7.
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            // Testing i < j swaps each pair once and leaves self-mapped indexes alone.
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        // Butterflies, doubling the span each pass.
        for (int len = 2; len <= n; len <<= 1) {
            // The negative angle gives the forward transform, with no 1/n scaling.
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }
}
