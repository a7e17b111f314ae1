package com.app.dragondrum.shareapp.public_fc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** National ID: the leading letter becomes its RegionCodeTable code, then the weighted sum must end in 0. */
public class ValidationUtilsTest {

    @Test
    public void nationalIdPassesWithTheLettersCodeAndAValidChecksum() {
        assertTrue(ValidationUtils.isNationalId("A123456789"));
        // W takes 32, out of alphabetical order; with 31 the same digits would fail.
        assertTrue(ValidationUtils.isNationalId("W123456789"));
        assertTrue(ValidationUtils.isNationalId("a123456789"));
    }

    @Test
    public void nationalIdFailsOnChecksumLetterDigitsOrLength() {
        assertFalse(ValidationUtils.isNationalId("A123456788"));
        assertFalse(ValidationUtils.isNationalId("1123456789"));
        assertFalse(ValidationUtils.isNationalId("A12345678X"));
        assertFalse(ValidationUtils.isNationalId("A12345678"));
        assertFalse(ValidationUtils.isNationalId(null));
    }
}
