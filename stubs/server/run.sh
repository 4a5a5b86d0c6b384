#!/bin/sh
# Starts the app's server stand-in (rootservice.RootService) as its own process on
# https://127.0.0.1:443, with the data files of stubs/server. Builds the test classes and the TLS
# material (target/stand-in) first when they are missing.
set -e
cd "$(dirname "$0")/../.."
[ -f target/stand-in/classpath ] && [ -f target/test-classes/rootservice/RootService.class ] ||
    MAVEN_OPTS=-Xmx3g mvn -B -ntp -o -q test-compile
exec java -cp "target/test-classes:$(cat target/stand-in/classpath)" rootservice.RootService \
    target/stand-in/server.p12 443 stubs/server
