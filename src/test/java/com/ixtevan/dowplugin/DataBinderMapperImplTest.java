/*
 * Checks that the app's data-binding mapper lists exactly one dependency, the base adapters
 * mapper.
 */
package com.ixtevan.dowplugin;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

public class DataBinderMapperImplTest {
    @Test
    public void dependsOnlyOnTheBaseAdaptersMapper() {
        List<?> dependencies = new DataBinderMapperImpl().collectDependencies();
        assertEquals(1, dependencies.size());
        assertTrue(dependencies.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}
