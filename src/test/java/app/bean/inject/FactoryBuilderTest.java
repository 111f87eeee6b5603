/*
 * Writes a bean configuration file under a temporary root, starts the application environment on
 * it with domain "test" and realm "r", and checks the objects FactoryBuilder builds from its keys.
 * Each "*.*." key matches any domain and realm. In each map, valueClass names the class to create,
 * and the other entries are set through the matching setters. After each test the singletons are
 * cleared and the environment is reset, so the next test's setup starts empty.
 */
package app.bean.inject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import config.loader.AppEnvironment;
import config.loader.ConfigException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactoryBuilderTest {
    public static class Engine {
        String name;
        int cylinders;

        public void setName(String name) {
            this.name = name;
        }

        public void setCylinders(int cylinders) {
            this.cylinders = cylinders;
        }
    }

    public static class Car {
        Engine engine;
        List<String> tags;

        public void setEngine(Engine engine) {
            this.engine = engine;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
    }

    @BeforeEach
    void configure(@TempDir Path root) throws Exception {
        Path beans = root.resolve("brazil-config/app/beans.cfg");
        Files.createDirectories(beans.getParent());
        String engine = Engine.class.getName();
        String car = Car.class.getName();
        // The parser reads bare words as Strings, so "8" has to be converted for
        // setCylinders(int). "@engine" refers to another key, "loop" refers to itself, and "wrong"
        // sets wheels, which Engine has no setter for.
        Files.write(beans, ("*.*.engine = { valueClass = \"" + engine + "\"; name = v8; cylinders = 8; };\n"
                + "*.*.car = { valueClass = \"" + car + "\"; engine = \"@engine\"; tags = (a, b); valueScope = singleton; };\n"
                + "*.*.van = { valueClass = \"" + car + "\"; engine = \"@engine\"; };\n"
                + "*.*.loop = { valueClass = \"" + car + "\"; engine = \"@loop\"; };\n"
                + "*.*.wrong = { valueClass = \"" + engine + "\"; wheels = 4; };\n").getBytes(StandardCharsets.UTF_8));
        AppEnvironment.reset();
        AppEnvironment.initialize("beans", "none", new String[] {"--root=" + root, "--domain=test", "--realm=r"});
    }

    @AfterEach
    void reset() {
        FactoryBuilder.clearSingletons();
        AppEnvironment.reset();
    }

    @Test
    void buildsTheObjectGraphOfAConfiguredKey() {
        Car car = (Car) FactoryBuilder.providerForKeyTyped("car", Car.class).getValue();
        assertEquals("v8", car.engine.name);
        assertEquals(8, car.engine.cylinders);
        // The list value is read as a Vector, and it still equals Arrays.asList because List
        // equality compares elements in order.
        assertEquals(Arrays.asList("a", "b"), car.tags);
        // With valueScope = singleton, every lookup of "car" returns the same instance. "van" has
        // no scope, so each getValue builds a new Car.
        assertSame(car, FactoryBuilder.providerForKey("car").getValue());
        InstanceFactory vans = FactoryBuilder.providerForKey("van");
        assertNotSame(vans.getValue(), vans.getValue());
    }

    @Test
    void rejectsCyclesUnknownPropertiesAndWrongTypes() {
        assertThrows(ConfigException.class, () -> FactoryBuilder.providerForKey("loop").getValue());
        assertThrows(RuntimeException.class, () -> FactoryBuilder.providerForKey("wrong").getValue());
        // A type mismatch fails when the provider is made, before any getValue, and so does an
        // unknown key. The cycle and the unknown property fail only on getValue.
        assertThrows(ConfigException.class, () -> FactoryBuilder.providerForKeyTyped("engine", Car.class));
        assertThrows(ConfigException.class, () -> FactoryBuilder.providerForKey("missing"));
    }
}
