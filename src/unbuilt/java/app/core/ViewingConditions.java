/*
 * Holds a fixed set of colour-appearance parameters, with one shared DEFAULT computed in the
 * static initializer from the Logger white point, conversion matrix and background luminance. The
 * initializer multiplies the white point by the 3x3 matrix to get three channel responses. From
 * these and the luminance it derives a clamped adaptation degree, per-channel scaling factors, a
 * luminance factor fl and background-ratio terms. The constructor only stores its arguments.
 */
package app.core;

import h9.Logger;

public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;
    public final float n;
    public final float nbb;
    public final float ncb;
    public final float surroundC;
    public final float nc;
    public final float discountFactor;
    public final float[] rgbFactors;
    public final float fl;
    public final float flRoot;
    public final float z;

    static {
        float[] xyzValues = Logger.whitePoint;
        float t = (float) (Logger.backgroundLuminance() * 63.66197723675813 / 100.0);
        float[][] r = Logger.conversionMatrix;
        float[] rgbValues = r[0];
        float s = xyzValues[0];
        // Each matrix row is dotted with the white point, giving the channel responses s111, s211
        // and s311.
        float r11 = rgbValues[0] * s;
        float s1 = xyzValues[1];
        float s11 = r11 + rgbValues[1] * s1;
        float s2 = xyzValues[2];
        float s111 = s11 + rgbValues[2] * s2;
        float[] rgbValues2 = r[1];
        float r21 = rgbValues2[0] * s;
        float s21 = r21 + rgbValues2[1] * s1;
        float s211 = s21 + rgbValues2[2] * s2;
        float[] rgbValues3 = r[2];
        float r31 = s * rgbValues3[0];
        float s31 = r31 + s1 * rgbValues3[1];
        float s311 = s31 + s2 * rgbValues3[2];
        float f = 1.0f;
        float k, c, cbb;

        // The comparison is between constants, so c = 0.59 and k = 0.59 + 0.1 ≈ 0.69 every time.
        if (1.0f >= 0.9f) {
            c = 0.59f;
            cbb = f * 0.100000046f + c;
            k = cbb;
        } else {
            c = 0.525f;
            cbb = f * 0.12999998f + c;
            k = cbb;
        }

        // d = 1 − exp(−(t + 42)/92) × 0.2778; for t = 0 this is 1 − 0.6335 × 0.2778 ≈ 0.824.
        float exp = (float) Math.exp((-t - 42.0f) / 92.0f);
        float sM = 0.2777778f;
        float d = f * (1.0f - exp * sM);

        // Degree of adaptation, clamped to [0, 1]
        if (d > 1.0f) {
            f = 1.0f;
        } else if (d < 0.0f) {
            f = 0.0f;
        } else {
            f = d;
        }

        // Each factor blends 100/response with 1 by f: f = 1 gives 100/response, and f = 0 gives
        // 1.
        float[] rgbFactors = new float[]{f * (100.0f / s111) + 1.0f - f, f * (100.0f / s211) + 1.0f - f, f * (100.0f / s311) + 1.0f - f};
        // For t = 0, k2 = 1 and k4 = 1, so both terms vanish and fl = 0.
        float k2 = 1.0f / (5.0f * t + 1.0f);
        float k4 = k2 * k2 * k2 * k2;
        float k_47 = 1.0f - k4;
        float fl = k4 * t + (0.1f * k_47 * k_47) * (float) Math.cbrt(5.0 * t);
        // n is the ratio of background luminance to the white point's second component; z and nbb
        // grow and shrink with it.
        float n = Logger.backgroundLuminance() / xyzValues[1];
        float z = (float) Math.sqrt((double) n) + 1.48f;
        float nbb = (0.725f / (float) Math.pow((double) n, 0.2));
        float ncb = nbb;
        // Each adapted response, scaled by fl/100, is raised to the power 0.42.
        float[] areas = new float[]{(float) Math.pow(rgbFactors[0] * fl * s111 / 100.0, 0.42), (float) Math.pow(rgbFactors[1] * fl * s211 / 100.0, 0.42), (float) Math.pow(rgbFactors[2] * fl * s311 / 100.0, 0.42)};

        // The field nbb receives (2·a0 + a1 + 0.05·a2)·ncb, where each a = 400x/(x + 27.13).
        // surroundC receives nbb, nc receives k, and flRoot is fl to the power 0.25.
        DEFAULT = new ViewingConditions(
                n,
                (400.0f * areas[2] / (areas[2] + 27.13f) * 0.05f + (areas[0] * 400.0f / (areas[0] + 27.13f) * 2.0f + areas[1] * 400.0f / (areas[1] + 27.13f))) * ncb,
                ncb, nbb, k, 1.0f, rgbFactors, fl, (float) Math.pow(fl, 0.25), z
        );
    }

    public ViewingConditions(float n, float nbb, float ncb, float surroundC, float nc, float discountFactor, float[] rgbFactors, float fl, float flRoot, float z) {
        this.n = n;
        this.nbb = nbb;
        this.ncb = ncb;
        this.surroundC = surroundC;
        this.nc = nc;
        this.discountFactor = discountFactor;
        this.rgbFactors = rgbFactors;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }
}
