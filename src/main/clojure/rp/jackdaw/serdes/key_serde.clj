(ns rp.jackdaw.serdes.key-serde
  "The functions behind rp.jackdaw.serdes.EdnKeySerde: the EDN serde of homogeneous-edn."
  (:require [rp.jackdaw.serdes.homogeneous-edn :as edn-serde]))

(def EdnKeySerde-configure edn-serde/EdnSerde-configure)
(def EdnKeySerde-serializer edn-serde/EdnSerde-serializer)
(def EdnKeySerde-deserializer edn-serde/EdnSerde-deserializer)
(def EdnKeySerde-close edn-serde/EdnSerde-close)
