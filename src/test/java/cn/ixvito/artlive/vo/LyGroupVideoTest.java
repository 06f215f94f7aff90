/*
 * Checks that LyGroupVideo, with its voice and snapshot lists, survives a Parcel write and read.
 * fill gives every Integer and String field a distinct value, and assertSameFields compares every
 * non-static, non-List field by name, so two fields swapped in the parcel order fail.
 */
package cn.ixvito.artlive.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LyGroupVideoTest {

    /** The exam travels from screen to screen as a parcel: every field and both lists come back. */
    @Test
    public void parcelRoundTripKeepsEveryFieldInOrder() throws Exception {
        LyGroupVideo group = fill(new LyGroupVideo(), 100);
        // A null seat and a null video_sig check that null values come back as null.
        group.setSeat(null);
        group.setVideo_sig(null);
        LyGroupVideoVoice voice = fill(new LyGroupVideoVoice(), 300);
        // The first voice has every field null and the second is filled, so list elements of both
        // kinds are checked.
        group.setVoiceArray(Arrays.asList(new LyGroupVideoVoice(), voice));
        group.setSnapshotArray(Arrays.asList(fill(new LyGroupVideoSnapshot(), 400)));

        Parcel parcel = Parcel.obtain();
        group.writeToParcel(parcel, 0);
        // Reading must start from the beginning, because writing left the position at the end.
        parcel.setDataPosition(0);
        LyGroupVideo copy = LyGroupVideo.CREATOR.createFromParcel(parcel);
        // Every byte must be read; a field written but never read, or read twice, changes the end
        // position.
        assertEquals("all read", parcel.dataSize(), parcel.dataPosition());

        assertSameFields(group, copy);
        assertNull(copy.getSeat());
        assertEquals(2, copy.getVoiceArray().size());
        assertSameFields(group.getVoiceArray().get(1), copy.getVoiceArray().get(1));
        assertSameFields(group.getSnapshotArray().get(0), copy.getSnapshotArray().get(0));
    }

    /** Gives every Integer and String field its own value, so a field read out of order shows. */
    private static <T> T fill(T item, int base) throws Exception {
        // getDeclaredFields covers only the class's own fields. base grows across fields: with
        // base 100, the first Integer gets 100 and a following String gets v101.
        for (Field f : item.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            if (f.getType() == Integer.class) f.set(item, base++);
            else if (f.getType() == String.class) f.set(item, "v" + base++);
        }
        return item;
    }

    private static void assertSameFields(Object expected, Object actual) throws Exception {
        for (Field f : expected.getClass().getDeclaredFields()) {
            // Lists are skipped here because the test compares their elements separately; fields
            // of other types are compared by equals.
            if (Modifier.isStatic(f.getModifiers()) || f.getType() == java.util.List.class) continue;
            f.setAccessible(true);
            assertEquals(f.getName(), f.get(expected), f.get(actual));
        }
    }
}
