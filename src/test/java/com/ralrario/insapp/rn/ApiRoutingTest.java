package com.ralrario.insapp.rn;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.insapp.testing.Rn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRoutingTest {

    @Before
    public void setUp() throws Exception {
        Rn.reset();
    }

    @Test
    public void unknownPathAnswersOne() {
        WritableMap answer = Rn.post("/nothing/here", Arguments.createMap());
        assertEquals(1, answer.getInt("code"));
    }
}
