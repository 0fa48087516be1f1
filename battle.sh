#!/usr/bin/env bash
# Builds the robot and runs robocode/battles/marlin.battle in Robocode 1.9.4.7: headless, printing
# the results table; with "window", in Robocode's window with the robots' painting on.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
cd target/robocode
opens="--add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED --add-opens=java.desktop/sun.awt=ALL-UNNAMED"
if [ "$1" = window ]; then
    exec java $opens -DPAINTING=true -cp "$(cat classpath)" robocode.Robocode -battle battles/marlin.battle
fi
java $opens -cp "$(cat classpath)" robocode.Robocode -battle battles/marlin.battle -nodisplay -nosound -results results.txt
cat results.txt
