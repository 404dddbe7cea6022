// Stand-in for the colour-extraction library's ColorEvaluator: scores one dominant colour of an
// image.
package com.sonyericsson.colorextraction;

public interface ColorEvaluator {

    int evaluate(ColorInfo colorInfo);
}
