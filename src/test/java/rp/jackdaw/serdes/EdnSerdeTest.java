/*
 * Checks that the EDN serdes carry Clojure values unchanged through a Kafka Streams pass-through
 * topology, and how they handle null, false and malformed input. A static block loads clojure.edn
 * so the test data can be written as EDN text. assertRoundTrip builds the topology, names the
 * serdes by class in the config, pipes the records through and compares what comes out.
 */
package rp.jackdaw.serdes;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import clojure.java.api.Clojure;
import clojure.lang.IFn;

import java.util.List;
import java.util.Properties;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.streams.KeyValue;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.StreamsConfig;
import org.apache.kafka.streams.TestInputTopic;
import org.apache.kafka.streams.TestOutputTopic;
import org.apache.kafka.streams.TopologyTestDriver;
import org.junit.jupiter.api.Test;

class EdnSerdeTest {
    private static final IFn readString;
    static {
        // Requiring clojure.edn first loads that namespace, so read-string is bound by the time
        // edn invokes it.
        Clojure.var("clojure.core", "require").invoke(Clojure.read("clojure.edn"));
        readString = Clojure.var("clojure.edn", "read-string");
    }

    private static Object edn(String text) {
        return readString.invoke(text);
    }

    /**
     * Pipes two records through stream("in").to("out") with the serdes named by class in the
     * config, then closes the serdes.
     */
    private static void assertRoundTrip(Serde keys, Serde values) {
        StreamsBuilder builder = new StreamsBuilder();
        builder.stream("in").to("out");
        Properties props = new Properties();
        props.put(StreamsConfig.APPLICATION_ID_CONFIG, "edn-serde-test");
        // The driver builds its default serdes from these class names, so only the classes of the
        // passed instances matter here; the instances themselves serve the test topics.
        props.put(StreamsConfig.DEFAULT_KEY_SERDE_CLASS_CONFIG, keys.getClass().getName());
        props.put(StreamsConfig.DEFAULT_VALUE_SERDE_CLASS_CONFIG, values.getClass().getName());
        // The records mix vectors, sets, nested maps, keywords, non-ASCII text, a double, a
        // negative, false and nil. Matching them checks both UTF-8 handling and Clojure value
        // equality.
        List<KeyValue<Object, Object>> records = List.of(
                KeyValue.pair(edn("[:user 1]"),
                              edn("{:name \"Zoë Ångström 東京\" :tags #{:a :b} :scores [1 2.5 -3]}")),
                KeyValue.pair(edn("{:id 2 :region :eu}"),
                              edn("{:nested {:list [{:k :v} #{\"s\"}] :flag false} :n nil}")));
        // The resources close in reverse order: the driver first, then values, then keys.
        try (keys; values; TopologyTestDriver driver = new TopologyTestDriver(builder.build(), props)) {
            TestInputTopic<Object, Object> in =
                    driver.createInputTopic("in", keys.serializer(), values.serializer());
            TestOutputTopic<Object, Object> out =
                    driver.createOutputTopic("out", keys.deserializer(), values.deserializer());
            in.pipeKeyValueList(records);
            assertEquals(records, out.readKeyValuesToList());
        }
    }

    @Test
    void keyAndValueSerdesCarryEdnThroughStreams() {
        assertRoundTrip(new EdnKeySerde(), new EdnValueSerde());
    }

    @Test
    void homogeneousSerdeCarriesEdnThroughStreams() {
        assertRoundTrip(new EdnSerde(), new EdnSerde());
    }

    @Test
    void nilFalseAndMalformedEdn() {
        Serde serde = new EdnSerde();
        // Null passes through as null in both directions rather than being encoded as nil text.
        assertNull(serde.serializer().serialize("t", null));
        assertNull(serde.deserializer().deserialize("t", null));
        byte[] falseBytes = serde.serializer().serialize("t", false);
        // False must become the text false, kept distinct from null.
        assertEquals("false", new String(falseBytes, UTF_8));
        assertEquals(false, serde.deserializer().deserialize("t", falseBytes));
        // Truncated map text must raise an exception instead of yielding a partial value.
        assertThrows(RuntimeException.class,
                     () -> serde.deserializer().deserialize("t", "{:a 1".getBytes(UTF_8)));
    }
}
