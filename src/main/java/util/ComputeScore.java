/*
 * Turns a count of check passes and a raw score into a final score, and checks whether a string
 * holds only digits.
 */
package util;

import java.util.regex.Pattern;

public class ComputeScore {
    public static final int grade1=5;
    public static final int grade2=10;
    public static int computeScore(boolean isElementary, int checkPassCount, int transposition, double rate) {
        int deductionScore=0;
        // Each pass costs 5 up to 5 passes, then 25 plus 3 per pass beyond 5 up to 10, and
        // otherwise 4 per pass; for example 7 passes cost 31 and 12 cost 48.
        if (checkPassCount<=grade1&&checkPassCount>=0){
            deductionScore=5*checkPassCount;

        }else if (checkPassCount<=grade2&&checkPassCount>grade1){
            deductionScore=(checkPassCount-grade1)*3+25;
        }else {
            deductionScore=4*checkPassCount;
        }

        int finalScore=0;

        // The result never drops below 0, and equal values also give 0.
        if (transposition>deductionScore){
            finalScore=transposition-deductionScore;
        }else {
            finalScore=0;
        }

        // Non-elementary scores are scaled by rate and truncated, so 35 at 0.8 gives 28.
        if (!isElementary){
            finalScore= new Double(finalScore*rate).intValue();
        }
        return finalScore;
    }
    public static boolean isNumeric(String str){
        // The star also matches the empty string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


}
