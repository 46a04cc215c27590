;; Pipes a few EDN records through a Kafka Streams topology whose config names the serdes by
;; class, and prints what comes out. The TopologyTestDriver stands in for a Kafka broker.
(import '(java.util Properties)
        '(org.apache.kafka.streams StreamsBuilder StreamsConfig TopologyTestDriver)
        '(rp.jackdaw.serdes EdnKeySerde EdnValueSerde))

(let [builder (StreamsBuilder.)
      _ (-> builder (.stream "in") (.to "out"))
      props (doto (Properties.)
              (.put StreamsConfig/APPLICATION_ID_CONFIG "edn-example")
              (.put StreamsConfig/DEFAULT_KEY_SERDE_CLASS_CONFIG "rp.jackdaw.serdes.EdnKeySerde")
              (.put StreamsConfig/DEFAULT_VALUE_SERDE_CLASS_CONFIG "rp.jackdaw.serdes.EdnValueSerde"))
      keys (EdnKeySerde.)
      values (EdnValueSerde.)]
  (with-open [driver (TopologyTestDriver. (.build builder) props)]
    (let [in (.createInputTopic driver "in" (.serializer keys) (.serializer values))
          out (.createOutputTopic driver "out" (.deserializer keys) (.deserializer values))]
      (doseq [[k v] [[[:user 1] {:name "Ada" :langs #{:clojure :java}}]
                     [[:user 2] {:name "Grace" :tags [:cobol {:since 1959}]}]]]
        (.pipeInput in k v))
      (doseq [record (.readKeyValuesToList out)]
        (prn (.key record) (.value record))))))
