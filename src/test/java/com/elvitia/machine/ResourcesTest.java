/*
 * Checks R and the binding classes against the packaged resources, using a plain Application so
 * MyApp's start-up stays out of the way. One test asks the resource table for each R field's type
 * and entry name. The other inflates every binding class whose source sits in the databinding
 * folder, through its static inflate(LayoutInflater). Fixed counts make any added or removed field
 * or binding fail the test until the number is updated.
 */
package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The packaged resource table against the hand-kept R.java and the hand-kept bindings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void handKeptRNamesTheSameEntryInTheTable() throws Exception {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> c : R.class.getClasses()) {
            // The styleable fields hold attribute arrays and indexes, not resource ids, so the
            // table cannot look them up.
            if (c.getSimpleName().equals("styleable")) continue;
            for (Field f : c.getFields()) {
                int id = f.getInt(null);
                assertEquals(f.getName(), c.getSimpleName(), r.getResourceTypeName(id));
                // Entry names may contain dots, which R field names turn into underscores; for
                // example, entry "Theme.Comdsssmachine" is the field Theme_Comdsssmachine.
                assertEquals(f.getName(), r.getResourceEntryName(id).replace('.', '_'));
                checked++;
            }
        }
        assertEquals(262, checked);
    }

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // A themed context, so layouts that refer to theme attributes can inflate.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_Comdsssmachine));
        // A path relative to the working directory the tests run in; if the folder is missing
        // there, list() returns null and the next assertion fails.
        File dir = new File("src/main/java/com/elvitia/machine/databinding");
        String[] names = dir.list();
        assertNotNull(names);
        for (String name : names) {
            // The class name is the file name without ".java", e.g. a file X.java gives
            // databinding.X.
            Class<?> c = Class.forName("com.elvitia.machine.databinding." + name.replace(".java", ""));
            Method inflate = c.getMethod("inflate", LayoutInflater.class);
            ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater);
            assertNotNull(name, binding.getRoot());
        }
        assertEquals(24, names.length);
    }
}
