/*
 * Detects chest-like vertical shapes in a camera frame by comparing it pixel by pixel with a
 * background frame, and writes the results back onto the frame. detectChests marks pixels whose
 * colour ratio to the background leaves a tolerance band, blurs that map with a kernel from
 * gaussianKernel and thresholds it again, then measures the longest vertical run of marked pixels
 * in each column. That column profile is smoothed by smoothSignal with the shared smoothKernel,
 * and its peaks are filtered by height, spacing, width and position before edges are searched
 * around each peak that remains. The static flags, chiefly isCalibrating, change how detectChests
 * returns, and resetDetection clears them. The fill and mark helpers draw debug overlays into int
 * pixel buffers.
 */
package app.core3;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.bralator.photofinish.view.common.DebugActivity;
import com.bralator.photofinish.view.ongoingsession.CameraDetectionActivity;

import kotlin.Pair;
import tasks.ActivityRunnable;
import app.data.AnalysisFrame;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Detection flags and tuning values are static, so every caller shares them; the nested class
 * holds the algorithm.
 */
public final class ChestDetector {
    public static boolean isCapturing;
    public static boolean isDetecting;
    /**
     * When true, a low-resolution detectChests call stops after building the deviation image and
     * returns 1, with no smoothing or peak search; resetDetection sets it back to false.
     */
    public static boolean isCalibrating;
    public static int leftBound = -1;
    public static int rightBound = -1;
    public static int frameCount;
    public static int frameIndex;
    public static final LinkedList<Boolean> history = new LinkedList<>();
    /**
     * Seventeen taps, so smoothSignal uses a half-width of 8; the weights sum to 77, which divides
     * each smoothed value. It is a public mutable array, so any change to it alters every later
     * detection.
     */
    public static double[] smoothKernel = {1, 2, 3, 4, 5, 6,7,7,7,7,7,6, 5, 4, 3, 2, 1};
    /**
     * Minimum peak height as a fraction of the frame height: with 480 rows, a column run must
     * reach 57.6 rows to count as a peak.
     */
    public static double minPeakRatio = 0.12;

    public static final class ChestAnalysis {
        /**
         * Returns a status code and stores diffScore, deviationImage, deviations and, on most
         * paths, leftPeaks and rightPeaks on cameraFrame. The codes are: 1 when calibrating at low
         * resolution or when under 0.1% of pixels deviate, 2 between 0.1% and 0.2%, 3 above 70%, 0
         * when a peak survives the filters, and 4 otherwise. Both frames are read at the same
         * (column, row) positions, so they must be the same size.
         */
        public static int detectChests(AnalysisFrame cameraFrame, AnalysisFrame backgroundFrame, boolean highRes){
            double[][] deviationMap;
            double pixelCount;
            // Sigma 1.5 gives a half-width of round(2.25) = 2, a 5x5 kernel; sigma 2.5 gives
            // round(3.75) = 4, a 9x9 kernel. The high-res path therefore uses the narrower blur.
            Pair gau= highRes? gaussianKernel(1.5) : gaussianKernel(2.5);

            double[][] mat    = (double[][]) gau.getFirst();
            int      extend = ((Number) (gau.getSecond())).intValue();
            // Channel ratio bounds within which a pixel still matches the background
            double minRatio = Math.pow(1.0 / 6.0, 0.07);
         // The bounds are (1/6)^0.07 ≈ 0.882 and 6^0.07 ≈ 1.134. Each channel value is mapped to
         // 1..6 by value*5/255+1, so a ratio spans 1/6..6. For example, camera 100 over background
         // 80 gives 2.961/2.569 ≈ 1.153, which is outside the band; 100 over 90 gives ≈ 1.071,
         // which is inside.
         double     maxRatio   = Math.pow(6.0, 0.07);
            // Indexed [row][column] and zero-filled, so only pixels set to 1.0 below count as
            // deviating.
            deviationMap = new double[(int) cameraFrame.height][];
            for (int row = 0; row < cameraFrame.height; ++row) {
                deviationMap[row] = new double[(int) cameraFrame.width];
            }
            // Sums Rec. 709 luminance over all pixels, each scaled to 0..1; it is divided by the
            // pixel count below to give the mean brightness.
            float lum = 0.0f;
            for (int i = 0; i < cameraFrame.width; ++i) {
                for (int j = 0; j < cameraFrame.height; ++j) {
                    float red = cameraFrame.red(i, j)/255.0f*0.2126f;
                    float green = cameraFrame.green(i, j)/255.0f* 0.7152f;
                    float blue = cameraFrame.blue(i, j)/255.0f*0.0722f;
                    lum += red+green+blue;
                    double r = ((cameraFrame.red(i,j)*5.0/255.0)+1) / (backgroundFrame.red(i,j)*5.0/255.0+1);
                    double g = ((cameraFrame.green(i,j)*5.0/255.0)+1) / (backgroundFrame.green(i,j)*5.0/255.0+1);
                    double b = ((cameraFrame.blue(i,j)*5.0/255.0)+1) / (backgroundFrame.blue(i,j)*5.0/255.0+1);

                    // A single channel leaving the band is enough to mark the pixel.
                    if (r < minRatio || r > maxRatio || g < minRatio || g > maxRatio || b < minRatio || b > maxRatio) {
                        deviationMap[j][i] = 1.0;
                    }
                }
            }
            pixelCount = (double) cameraFrame.width * cameraFrame.height;
            // Mean luminance in 0..1, stored before any early return, so every path sets it.
            cameraFrame.ratio  = lum / (cameraFrame.width * cameraFrame.height);
            // For each column: the length of the longest vertical run of blurred deviating pixels,
            // and the rows 65% and 77% of that run above its lower end. Columns within extend of
            // either edge stay 0.
            double[] peakHeight = new double[(int) cameraFrame.width];
            int[] peakStartStd = new int[(int) cameraFrame.width];
            int[] peakStartHigh = new int[(int) cameraFrame.width];
            boolean[][] deviatedImage = new boolean[(int) cameraFrame.height][];
            for (int row = 0; row < cameraFrame.height; ++row) {
                deviatedImage[row] = new boolean[(int) cameraFrame.width];
            }

            int deviationSum = 0;
            // Only pixels at least extend away from every edge are convolved, so the kernel never
            // reads outside the map, and border pixels are never set in deviatedImage.
            for (int middleX = extend; middleX < cameraFrame.width - extend; ++middleX) {
                int len = 0;
                for (int middleY = extend; middleY < cameraFrame.height - extend; ++middleY) {
                    double con = 0.0;
                    for (int kernelX = -extend; kernelX <= extend; ++kernelX) {
                        for (int kernelY = -extend; kernelY <= extend; ++kernelY) {
                            con += deviationMap[middleY + kernelY][middleX + kernelX] * mat[extend + kernelY][extend + kernelX];
                        }
                    }
                    // A fully deviating neighbourhood sums to the truncated kernel weight, about
                    // 0.83 for sigma 1.5 and 0.87 for sigma 2.5. Passing 0.60 therefore needs
                    // roughly 70% of the weighted neighbourhood to deviate, which drops isolated
                    // pixels.
                    if (con > 0.60) {
                        deviationSum += 1;
                        ++len;
                        deviatedImage[middleY][middleX] = true;
                    } else {
                        // A run has just ended above middleY, covering rows middleY-len to
                        // middleY-1; it is kept if it is the longest so far in this column. For
                        // example, len 100 ending at row 200 gives 135 and 123.
                        if (len > peakHeight[middleX]) {
                            peakStartStd[middleX] = (int) (middleY - len * 0.65);
                            peakStartHigh[middleX] = (int) (middleY - len * 0.77);
                            peakHeight[middleX] = len;
                        }
                        len = 0;
                    }
                }
                // Closes a run that reaches the last convolved row, height - extend.
                if (len > peakHeight[middleX]) {
                    peakStartStd[middleX] = (int) (cameraFrame.height - extend - len * 0.65);
                    peakStartHigh[middleX] = (int) (cameraFrame.height - extend - len * 0.77);
                    peakHeight[middleX] = len;
                }
            }
            // deviationSum counts only interior pixels but is divided by the full pixel count. On
            // a 640x480 frame, 307 deviating pixels come to about 0.1%.
            double deviationRatio = deviationSum / pixelCount;
            boolean detected = false;
            // Row-major debug image, set to 0xFFFFFF where the blurred map deviates; the edge
            // searches below paint every pixel they visit with 0xFF0080.
            int[] deviationImage = new int[(int)cameraFrame.width * cameraFrame.height];
            for (int i = 0; i < cameraFrame.width; i++){
                for (int j = 0; j < cameraFrame.height; j++){
                    if(deviatedImage[j][i]){
                        deviationImage[j * cameraFrame.width + i] = 0xFFFFFF;
                    }
                }
            }

            // Exits before smoothing, so deviations holds raw run lengths and leftPeaks and
            // rightPeaks keep their previous values.
            if (isCalibrating && !highRes) {
                cameraFrame.diffScore = deviationRatio;
                cameraFrame.deviationImage = deviationImage;
                cameraFrame.deviations = peakHeight;
                return 1;
            }

            Log.d("debug2","DiffRatio:"+deviationRatio);
            // Smoothed in place; the first and last 8 columns keep their raw values.
            smoothSignal(peakHeight, smoothKernel);
            for (int i = extend; i < cameraFrame.width - extend; ++i) {
                // Adds i*(w-i)/w², which peaks at 0.25 in the centre, so among equally tall
                // columns the one nearer the middle wins. With w=640 this adds 0.25 at column 320
                // and about 0.059 at column 40.
                peakHeight[i] = peakHeight[i] + i * (cameraFrame.width - i) / (double) (cameraFrame.width * cameraFrame.width);
            }
            double maximum = 0.0;
            for (int i = extend; i < cameraFrame.width - extend; ++i) {
                if (peakHeight[i] > maximum) {
                    maximum = peakHeight[i];
                }
            }
            // Too little change (under 0.2%) or too much (over 70%) skips the peak search and
            // stores empty peak lists.
            if (deviationRatio < 0.002) {
                cameraFrame.diffScore = deviationRatio;
                cameraFrame.leftPeaks = new ArrayList<>();
                cameraFrame.rightPeaks = new ArrayList<>();
                cameraFrame.deviations = peakHeight;
                cameraFrame.deviationImage = deviationImage;
                return (deviationRatio < 0.001)? 1 : 2;
            } else if (deviationRatio > 0.7) {
                cameraFrame.diffScore = deviationRatio;
                cameraFrame.leftPeaks = new ArrayList<>();
                cameraFrame.rightPeaks = new ArrayList<>();
                cameraFrame.deviations = peakHeight;
                cameraFrame.deviationImage = deviationImage;
                return 3;
            }
            // Four parallel lists kept in the same order, sorted by descending height; every
            // removal below must touch all four lists at the same index.
            ArrayList<Integer> maximas = new ArrayList<>();
            ArrayList<Integer> posYs = new ArrayList<>();
            ArrayList<Integer> negYs = new ArrayList<>();
            ArrayList<Double> maximaHeight = new ArrayList<>();
            for (int i = 2; i < cameraFrame.width - 2; ++i) {
                double thisHeight = peakHeight[i];
                double leftHeight = peakHeight[i - 1];
                double rightHeight = peakHeight[i + 1];
                // Find local maxima
                if (leftHeight < thisHeight && rightHeight < thisHeight) {
                    if (thisHeight < maximum * 0.4) {
                        continue;
                    }
                    if (thisHeight < minPeakRatio * cameraFrame.height) {
                        continue;
                    }
                    // Get index of first element that is smaller than the current peak
                    int insertAt = 0;
                    // Uses <=, so a peak equal in height to a stored one goes after it, and the
                    // leftmost of equal peaks stays first.
                    for (; insertAt < maximaHeight.size() && peakHeight[i] <= maximaHeight.get(insertAt); ++insertAt);
                    // And insert maximum in descending order
                    maximas.add(insertAt, i);
                    maximaHeight.add(insertAt, peakHeight[i]);
                    posYs.add(insertAt, peakStartStd[i]);
                    negYs.add(insertAt, peakStartHigh[i]);
                }
            }
            Log.d("detectionStatus","maximas before filter: "+maximas.size());
            //Filter maximas that are too near, keep higher one
            for (int i = 1; i < maximas.size(); ){
                boolean remove = false;
                for (int j = 0; j < i; ++j){
                    if (Math.abs(maximas.get(j)-maximas.get(i))<cameraFrame.width*0.6){
                        remove = true;
                        break;
                    }                    }
                if (remove){
                    maximas.remove(i);
                    posYs.remove(i);
                    negYs.remove(i);
                    maximaHeight.remove(i);
                }else {
                    ++i;
                }
            }
            Log.d("detectionStatus","maximas after distance filter: "+maximas.size());

            //Filter maximas that are too wide at the 0.65 mark or lie too low in the frame
            for (int i = 0; i < maximas.size(); ++i){
                int curHeight=0;
                int checkPos = maximas.get(i);
                // Counts the contiguous deviating run through the peak column on the 65% row,
                // scanning right and then left; the peak column is counted by both scans.
                while (checkPos < cameraFrame.width && deviatedImage[posYs.get(i)][checkPos++]){
                    curHeight++;
                }
                checkPos = maximas.get(i);
                while (-1 < checkPos && deviatedImage[posYs.get(i)][checkPos--]){
                    curHeight++;
                }
                // A peak is dropped if that run exceeds 1.5 times its smoothed height, if the 65%
                // row lies in the bottom 30% of the frame (below row 336 of 480), or if the 77%
                // row is negative.
                if ((curHeight > peakHeight[maximas.get(i)] * 1.5) ||
                        cameraFrame.height - posYs.get(i)< cameraFrame.height*0.3 ||
                        cameraFrame.height - negYs.get(i) > cameraFrame.height*1.0
                ){
                    maximas.remove(i);
                    maximaHeight.remove(i);
                    posYs.remove(i);
                    negYs.remove(i);
                    // Steps back so that the element shifted into slot i is checked next.
                    i--;
                }
            }
            //Filter maximas that contain a line that is too wide
            for (int i = 0; i < maximas.size(); ++i){
                int curHeight=0;
                int checkPos = maximas.get(i);
                // Same width test on the 77% row, without the position checks.
                while (checkPos < cameraFrame.width && deviatedImage[negYs.get(i)][checkPos++]){
                    curHeight++;
                }
                checkPos = maximas.get(i);
                while (-1 < checkPos && deviatedImage[negYs.get(i)][checkPos--]){
                    curHeight++;
                }
                if ((curHeight > peakHeight[maximas.get(i)] * 1.5)
                ) {
                    maximas.remove(i);
                    maximaHeight.remove(i);
                    posYs.remove(i);
                    negYs.remove(i);
                    i--;
                }
            }

            Log.d("detectionStatus","maximas after width filter "+maximas.size());


            // Left and right edges for each surviving peak, in the same order as maximas,
            // initialised to -1.
            ArrayList<Double> x1s = new ArrayList<>(maximas.size());
            ArrayList<Double> x2s = new ArrayList<>(maximas.size());
            for (int i =0; i < maximas.size();++i){
                x1s.add(-1.0);
            }
            for (int i =0; i < maximas.size();++i){
                x2s.add(-1.0);
            }
            for (int i = 0; i < maximas.size(); ++i) {
                Log.d("debugChest","Pos:"+maximas.get(i)+" XX : "+cameraFrame.width);
                // Right bound, scanning the rows above the 0.65 mark
                double x = -10000.0;
                // Walks right from the peak. For each column it scans upward from just above the
                // 65% row through as many rows as the column lies from the peak, forming a
                // 45-degree cone: 5 columns right of a peak whose row is 200, it checks rows 199
                // to 195. The first row where this column and the next two are all clear puts the
                // edge one column to the left. The width - 2 bound keeps check+2 inside the row.
                for (int check = maximas.get(i) +1; check < cameraFrame.width - 2; check++) {
                    Log.d("debugChest","R"+check);
                    int lowest = Math.max(posYs.get(i) - (int) Math.ceil((check - maximas.get(i)) * 1.0), 0);
                    for (int j = posYs.get(i) -1; j >= lowest; --j) {
                        deviationImage[j * cameraFrame.width + check] = 0xFF0080;
                        if (!deviatedImage[j][check]&&!deviatedImage[j][check+1]&&!deviatedImage[j][check+2]) {
                            Log.d("debugChest","Right"+check);
                            x = check - 1.0;
                            break;
                        }
                    }
                    if (x > -10000) {
                        break;
                    }
                }
                // Right bound, scanning the rows above the 0.77 mark
                double y = -10000.0;
                // Same search, started from the 77% row.
                for (int check = maximas.get(i) +1; check < cameraFrame.width - 2; check++) {
                    Log.d("debugChest","R"+check);
                    int lowest = Math.max(negYs.get(i) - (int) Math.ceil((check - maximas.get(i)) * 1.0), 0);
                    for (int j = negYs.get(i) -1; j >= lowest; --j) {
                        deviationImage[j * cameraFrame.width + check] = 0xFF0080;
                        if (!deviatedImage[j][check]&&!deviatedImage[j][check+1]&&!deviatedImage[j][check+2]) {
                            Log.d("debugChest","Right"+check);
                            y = check  - 1.0;
                            break;
                        }
                    }
                    if (y > -10000) {
                        break;
                    }
                }
                // Takes the larger of the two right edges; a search that found nothing stays at
                // -10000 and loses to the other.
                x2s.set(i,Math.max(x, y));

                // Left bound, scanning the rows above the 0.65 mark
                x = -10000.0;
                // Mirror of the right search, walking left. It stops above column 1 so that
                // check-2 stays in range, and a clear spot at check puts the edge at check + 1.
                for (int check = maximas.get(i)-1; 1 < check; check--) {
                    Log.d("debugChest","L"+check);
                    int lowest = Math.max(posYs.get(i) - (int) Math.ceil((maximas.get(i) - check) * 1.0), 0);
                    for (int j = posYs.get(i) -1; j >= lowest; --j) {
                        deviationImage[j * cameraFrame.width + check] = 0xFF0080;
                        if (!deviatedImage[j][check]&&!deviatedImage[j][check-1]&&!deviatedImage[j][check-2]) {
                            Log.d("debugChest","Right"+check);
                            x = check - -1.0;
                            break;
                        }
                    }
                    if (x > -10000) {
                        break;
                    }
                }
                // Left bound, scanning the rows above the 0.77 mark
                y = -10000.0;
                for (int check = maximas.get(i)-1; 1 < check; check--) {
                    Log.d("debugChest","L"+check);
                    int lowest = Math.max(negYs.get(i) - (int) Math.ceil((maximas.get(i) - check) * 1.0), 0);
                    for (int j = negYs.get(i) -1; j >= lowest; --j) {
                        deviationImage[j * cameraFrame.width + check] = 0xFF0080;
                        if (!deviatedImage[j][check]&&!deviatedImage[j][check-1]&&!deviatedImage[j][check-2]) {
                            Log.d("debugChest","Right"+check);
                            y = check - -1.0;
                            break;
                        }
                    }
                    if (y > -10000) {
                        break;
                    }
                }
                // Takes the smaller of the two left edges; a search that found nothing leaves
                // -10000, and min returns that value.
                x1s.set(i, Math.min(x, y));
            }
            if (maximas.size() > 0) {
                detected = true;
            }
            cameraFrame.diffScore = deviationRatio;
            cameraFrame.leftPeaks = x1s;
            cameraFrame.rightPeaks = x2s;
            cameraFrame.deviations = peakHeight;
            cameraFrame.deviationImage = deviationImage;
            // 0 when peaks remain; 4 when every candidate was filtered out, in which case both
            // peak lists are empty.
            return detected ? 0 : 4;

        }

        /**
         * Ends a detection run: clears isDetecting and isCalibrating and unlocks auto exposure. A
         * normal activity gets an ActivityRunnable posted to its UI thread; a DebugActivity
         * instead shows a black frame of the camera size with a red top-left square.
         */
        public static void resetDetection(CameraDetectionActivity cameraActivity, AnalysisFrame cameraFrame) {
            isDetecting = false;

            if (!(cameraActivity instanceof DebugActivity)) {
                cameraActivity.runOnUiThread(new ActivityRunnable(2, cameraActivity, false));
            }
            isCalibrating = false;

            cameraActivity.setAutoExposureLocked(false);

            if (cameraActivity instanceof DebugActivity) {
                int[] frame = new int[cameraFrame.width * cameraFrame.height];
                fillCorner(frame, (int)cameraFrame.width , cameraFrame.height, Color.RED);
                Bitmap frameBMP = Bitmap.createBitmap(frame, cameraFrame.width, cameraFrame.height, Bitmap.Config.RGB_565);
                cameraActivity.showDebugFrame(frameBMP);
            }
        }

        /**
         * Returns a Pair of the square weight matrix and its half-width. Weights are samples of
         * the 2D normal density, with 6.2831853 standing for 2π, and the matrix is cut off at
         * about 1.5 sigma, so its weights sum to less than 1.
         */
        public static Pair gaussianKernel(double sigma) {
            int extend = (int) Math.round(sigma * 1.5);
            double[][] mat = new double[extend * 2 + 1][];
            for (int i = 0; i < extend * 2 + 1; ++i) {
                mat[i] = new double[extend * 2 + 1];
            }
            for (int i = 0; i < extend * 2 + 1; ++i) {
                for (int j = 0; j < extend * 2 + 1; ++j) {
                    mat[i][j] = Math.exp(-((i - extend) * (i - extend) + (j - extend) * (j - extend)) / (2.0 * sigma * sigma)) / (6.2831853 * sigma * sigma);
                }
            }
            return new Pair(mat, extend);
        }

        public static void fillColumn(int imageWidth, int imageHeight, int xPos, int color, int[] imageBuffer) {
            int pos = Math.max(0, xPos);
            // Clamps to 0..width-1, since the negated max equals min(width-1, pos): with width
            // 640, xPos 700 becomes 639 and -5 becomes 0.
            pos = -Math.max(1 - imageWidth, -pos);
            for (int i = 0; i < imageHeight; ++i) {
                imageBuffer[i * (int) imageWidth + pos] = color;
            }
        }

        /**
         * Paints a square of side height/20 (24 pixels for 480 rows) at the top-left of a
         * row-major buffer.
         */
        public static void fillCorner(int[] imageBuffer, int imageWidth, int imageHeight, int color) {
            int size = imageHeight / 20;
            for (int i = 0; i < size; ++i) {
                for (int j = 0; j < size; ++j) {
                    imageBuffer[j * imageWidth + i] = color;
                }
            }
        }

        /**
         * Paints rows 0 to height/10-1 of the rightmost height/10 columns, for example a 48-pixel
         * square for 480 rows.
         */
        public static void fillBottomCorner(int[] imageBuffer, int imageWidth, int imageHeight, int color) {
            int size = imageHeight / 10;
            for (int i = imageWidth - 1; i >= imageWidth - size; --i) {
                for (int j = 0; j < size; ++j) {
                    imageBuffer[j * imageWidth + i] = color;
                }
            }
        }

        /**
         * Plots deviation[i] as one yellow pixel in column i, counted up from the bottom row and
         * clamped into the image, so the value 0 lands on the bottom row. The buffer must be at
         * least as wide as deviation is long.
         */
        public static void markDeviations(int[] imageBuffer, int imageWidth, int imageHeight, double[] deviation) {
            for (int i = 0; i < deviation.length; ++i) {
                int pixelPosition = (int) (imageHeight - deviation[i] - 1);
                pixelPosition = Math.min(imageHeight - 1, pixelPosition);
                pixelPosition = Math.max(0, pixelPosition);
                imageBuffer[pixelPosition * imageWidth + i] = Color.YELLOW;
            }
        }

        /**
         * In-place weighted moving average, divided by the filter sum. buffer holds the raw window
         * data[i-extend..i+extend], so each output uses unsmoothed inputs even though data[i] has
         * been overwritten. Entries within extend of either end are left unchanged, and data needs
         * at least filter.length-1 elements for the first copy.
         */
        public static void smoothSignal(double[] data, double[] filter) {
            int kernelSize = filter.length;
            int extend = (kernelSize - 1) / 2;
            double[] buffer = new double[kernelSize];
            double sum = 0.0;
            for (int j = 0; j < kernelSize; ++j) {
                sum += filter[j];
            }
            // Preloads slots 1..k-1 with data[0..k-2]; the first shift and append then give
            // data[0..2*extend].
            for (int j = 0; j < kernelSize - 1; ++j) {
                buffer[j + 1] = data[j];
            }
            int mit = (data.length - extend);
            for (int i = extend; i < mit; ++i) {
                for (int j = 0; j < kernelSize - 1; ++j) {
                    buffer[j] = buffer[j + 1];
                }
                buffer[kernelSize - 1] = data[i + extend];
                data[i] = 0.0;
                for (int j = 0; j < kernelSize; ++j) {
                    data[i] += buffer[j] * filter[j];
                }
                data[i] /= sum;
            }
        }
    }
}
