#!/bin/bash
# Starts the stand-ins in the background, their output in stubs/target/*.log: Mongo
# (mongo-java-server, MongoStandIn.java) on db.conf's port, and S3 (s3proxy, s3proxy.conf) with
# s3.conf's bucket in place. Waits until both answer.
set -e
cd "$(dirname "$0")"
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)
MONGO_PORT=$(sed -n 's/^mongoPort=//p' ../db.conf)
S3_PORT=$(sed -n 's/^s3proxy.endpoint=.*://p' s3proxy.conf)
mkdir -p "target/s3/$(sed -n 's/^bucket=//p' ../s3.conf)"
nohup java -cp "$CP" MongoStandIn.java "$MONGO_PORT" > target/mongo.log 2>&1 &
LOG_LEVEL=info nohup java -cp "$CP" org.gaul.s3proxy.Main --properties s3proxy.conf > target/s3proxy.log 2>&1 &
for i in $(seq 60); do
  if (echo > "/dev/tcp/localhost/$MONGO_PORT") 2>/dev/null && (echo > "/dev/tcp/localhost/$S3_PORT") 2>/dev/null; then
    exit 0
  fi
  sleep 1
done
echo "The stand-ins did not start; see stubs/target/*.log" >&2
exit 1
