package app.verify;

import java.util.List;

/**
 * A pair of values. The colour constructors put int[] colours in first and float[] offsets in
 * second, the colour stops of a gradient.
 */
public final class DataHolder {
    public Object first;
    public Object second;

    public DataHolder(List<Integer> colors, List<Float> offsets) {
        int size = colors.size();
        int[] colorArray = new int[size];
        float[] offsetArray = new float[size];
        for (int i = 0; i < size; i++) {
            colorArray[i] = colors.get(i);
            offsetArray[i] = offsets.get(i);
        }
        this.first = colorArray;
        this.second = offsetArray;
    }

    public DataHolder(int startColor, int endColor) {
        this.first = new int[]{startColor, endColor};
        this.second = new float[]{0.0f, 1.0f};
    }

    public DataHolder(int startColor, int centerColor, int endColor) {
        this.first = new int[]{startColor, centerColor, endColor};
        this.second = new float[]{0.0f, 0.5f, 1.0f};
    }
}
