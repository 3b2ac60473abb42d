/*
 * Checks ValidateModel's static rules at their edges, as plain JUnit with no Android runner.
 */
package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that registration applies to the user name, the password and the e-mail address. */
public class ValidateModelTest {

    @Test
    public void userNameStartsWithALetterAndHasFourTo48WordCharacters() {
        assertTrue(ValidateModel.isuName("li_bai"));
        // One letter plus 47 makes 48 characters, the longest accepted; one more b, 49 in all, is
        // refused below.
        assertTrue(ValidateModel.isuName("a" + "b".repeat(47)));
        assertFalse(ValidateModel.isuName("abc"));
        assertFalse(ValidateModel.isuName("1abcd"));
        assertFalse(ValidateModel.isuName("a" + "b".repeat(48)));
        assertFalse(ValidateModel.isuName("ab-cd"));
        assertFalse(ValidateModel.isuName(""));
    }

    @Test
    public void passwordHasFourTo64WordCharactersNotStartingWithUnderscore() {
        assertTrue(ValidateModel.isPWD("1234"));
        assertTrue(ValidateModel.isPWD("pass_word"));
        assertFalse(ValidateModel.isPWD("123"));
        // A leading underscore is refused even with four word characters after it. null gives
        // false rather than an exception.
        assertFalse(ValidateModel.isPWD("_abcd"));
        assertFalse(ValidateModel.isPWD("abc def"));
        assertFalse(ValidateModel.isPWD(null));
    }

    @Test
    public void emailNeedsANameAndADottedDomain() {
        assertTrue(ValidateModel.isEmail("a.b@c-d.com"));
        // A domain without a dot is refused, as is an empty part before the @.
        assertFalse(ValidateModel.isEmail("ab@cd"));
        assertFalse(ValidateModel.isEmail("@cd.com"));
        assertFalse(ValidateModel.isEmail(""));
    }
}
