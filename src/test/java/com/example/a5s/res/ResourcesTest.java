package com.example.a5s.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import androidx.test.core.app.ApplicationProvider;
import com.example.a5s.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    private final Context context =
            new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_5S);

    @Test
    public void everyBindingInflatesItsLayoutAndFindsAllViews() throws Exception {
        File dir = new File(getClass().getClassLoader().getResource("com/example/a5s/databinding").toURI());
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.class")) continue;
            count++;
            String name = "com.example.a5s.databinding." + file.replace(".class", "");
            try {
                Class.forName(name).getMethod("inflate", LayoutInflater.class)
                        .invoke(null, LayoutInflater.from(context));
            } catch (ReflectiveOperationException e) {
                failures.add(name + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        assertEquals(88, count);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void stringsFormatTheArgumentsTheirCallersPass() throws Exception {
        assertEquals("Resend (59s)", context.getString(R.string.auth_resend_code_countdown, 59L));
        assertEquals("80%", context.getString(R.string.common_percent_value, 80));
        assertEquals("Version 1.2.0", context.getString(R.string.about_us_version_format, "1.2.0"));
        // Callers pass numbers as well as text: every placeholder of the app's strings takes either.
        Matcher m = Pattern.compile("<string name=\"(\\w+)\">")
                .matcher(new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath())));
        while (m.find()) {
            int id = R.string.class.getField(m.group(1)).getInt(null);
            context.getString(id, 1, 2L, 3.5, "d", "e", "f", "g", "h");
        }
    }
}
