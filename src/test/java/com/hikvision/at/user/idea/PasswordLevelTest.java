/*
 * Checks how PasswordLevel.matcher grades sample passwords for one username, and that a level's
 * text resolves through the app's string resources, both directly and after a Parcel round trip.
 */
package com.hikvision.at.user.idea;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.hikvision.res.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Password level thresholds, and the texts (string resources) that show them. */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class PasswordLevelTest {

    @Test
    public void levelsFollowLengthCategoriesAndRiskyNames() {
        // The username is set first so that passwords built from it, such as its reverse, grade
        // risky.
        PasswordLevel.Matcher matcher = PasswordLevel.matcher().username("driver01");
        // Seven characters of four kinds still grade risky, so length outweighs variety here.
        assertEquals(PasswordLevel.RISKY, matcher.matches("Ab1!xyz"));
        assertEquals(PasswordLevel.RISKY, matcher.matches("12345678"));
        assertEquals(PasswordLevel.RISKY, matcher.matches("10revird"));
        assertEquals(PasswordLevel.RISKY, matcher.matches("admin@123"));
        // Each of these has eight characters of two kinds: lowercase with digits grades weak,
        // while lowercase with uppercase or with symbols grades normal.
        assertEquals(PasswordLevel.WEAK, matcher.matches("abcd1234"));
        assertEquals(PasswordLevel.NORMAL, matcher.matches("abcdEFGH"));
        assertEquals(PasswordLevel.NORMAL, matcher.matches("abcd!@#$"));
        // Three kinds at eight characters grade strong.
        assertEquals(PasswordLevel.STRONG, matcher.matches("Abcd1234"));
    }

    @Test
    public void textsResolveAgainstTheAppAndSurviveParcels() {
        assertEquals("Password level strong", PasswordLevel.STRONG.asText().asString());
        assertEquals("plain", Text.of("plain").asString());

        Parcel parcel = Parcel.obtain();
        // The level's Text is written as a Parcelable and read back with Text's class loader, so
        // it must rebuild itself and still resolve its string.
        parcel.writeParcelable(PasswordLevel.WEAK.asText(), 0);
        // Rewinds the parcel so the read starts at what was just written.
        parcel.setDataPosition(0);
        Text read = parcel.readParcelable(Text.class.getClassLoader());
        assertEquals("Password level weak", read.asString());
        parcel.recycle();
    }
}
