package com.bratelio.sticker.pojo;

/**
 * The star rating of an online pack: the average score and how many ratings it comes from.
 */
public class Rating {
    private double averageScore;
    private long numRatings;

    public Rating() {
    }

    public double getAverageScore() {
        return averageScore;
    }

    public long getNumRatings() {
        return numRatings;
    }

    /**
     * Folds one more score into the average, e.g. average 4.0 of 3 ratings plus a 5 gives 4.25 of
     * 4.
     */
    public void add(int score) {
        averageScore = (averageScore * numRatings + score) / (numRatings + 1);
        numRatings++;
    }
}
