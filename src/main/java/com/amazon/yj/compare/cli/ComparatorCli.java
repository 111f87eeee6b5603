/*
 * Command-line entry point that compares two images and prints the resulting similarity score.
 */
package com.amazon.yj.compare.cli;

import com.amazon.yj.compare.ImageComparator;
import com.amazon.yj.compare.result.ComparatorResult;
import com.amazon.yj.compare.result.SimilarityRequest;

public class ComparatorCli
{
    public static void main(String[] args) throws Exception
    {
        // Needs at least three arguments; fewer throw ArrayIndexOutOfBoundsException.
        SimilarityRequest request = new SimilarityRequest(args[0], args[1], args[2]);
        ImageComparator comparator = new ImageComparator();
        ComparatorResult result = comparator.compare(request);
        // A null result from compare makes this line throw NullPointerException.
        System.out.println("Java Similarity Score :: " + result.getSimilarityScore());
    }
}
