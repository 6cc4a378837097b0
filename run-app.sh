#!/bin/bash
# Starts the app under Robolectric (no device): the stand-in servers, then the launcher activity, or
# the manifest component given as the first argument with intent extras as key=value (action=X sets
# the action). Prints the texts on screen and writes target/app-launch.png. Builds first if needed.
#   ./run-app.sh
#   ./run-app.sh com.ixmerex.fan.app.activity.LoginActivity from_not_signed_in_sign_in=true
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/test-classpath.txt ] || [ ! -d target/test-classes/dev ]; then
  mvn -B -ntp -q -DskipTests test-compile
fi
# -D options go to java, wherever they stand; the rest to RunApp.
props=() args=()
for a in "$@"; do
  case "$a" in -D*) props+=("$a") ;; *) args+=("$a") ;; esac
done
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false "${props[@]}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  dev.RunApp "${args[@]}"
