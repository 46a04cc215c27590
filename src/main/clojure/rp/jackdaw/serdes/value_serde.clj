(ns rp.jackdaw.serdes.value-serde
  "The functions behind rp.jackdaw.serdes.EdnValueSerde: the EDN serde of homogeneous-edn."
  (:require [rp.jackdaw.serdes.homogeneous-edn :as edn-serde]))

(def EdnValueSerde-configure edn-serde/EdnSerde-configure)
(def EdnValueSerde-serializer edn-serde/EdnSerde-serializer)
(def EdnValueSerde-deserializer edn-serde/EdnSerde-deserializer)
(def EdnValueSerde-close edn-serde/EdnSerde-close)
