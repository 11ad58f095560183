package com.pellaza;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.drateto.function.ContentHost;

import start.FreshProcess;
import start.StandIn;

/**
 * The page templates: when the login flow ends (onRestoreState), the main activity asks the trading
 * server's file service (GETFILE) for its template list, then for each eDDA template it does not hold,
 * and unzips it into its files directory.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateFilesFromStandInTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void theEddaTemplateIsFetchedAndUnzipped() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        main.onRestoreState(new Bundle());
        File page = new File(main.getFilesDir(), "EDDA.html");
        assertTrue(ContentHost.await(page::isFile));
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("SIGN_BANKACNO"));
    }
}
