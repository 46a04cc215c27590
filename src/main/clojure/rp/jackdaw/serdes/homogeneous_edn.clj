(ns rp.jackdaw.serdes.homogeneous-edn
  "The EDN serde behind rp.jackdaw.serdes.EdnSerde, for keys and values alike."
  (:require [clojure.edn :as edn])
  (:import (java.nio.charset StandardCharsets)
           (org.apache.kafka.common.serialization Deserializer Serializer)))

(defn EdnSerde-configure
  "Does nothing: the serde keeps no state and EDN needs no setting."
  [_this _configs _key?])

(defn EdnSerde-serializer
  "Returns a Serializer that writes data as UTF-8 EDN text; nil gives null bytes."
  [_this]
  (reify Serializer
    (serialize [_ _topic data]
      (some-> data pr-str (.getBytes StandardCharsets/UTF_8)))))

(defn EdnSerde-deserializer
  "Returns a Deserializer that reads UTF-8 EDN text; null bytes give nil."
  [_this]
  (reify Deserializer
    (deserialize [_ _topic data]
      (some-> ^bytes data (String. StandardCharsets/UTF_8) edn/read-string))))

(defn EdnSerde-close
  "Does nothing: the serde holds no resource."
  [_this])
