#!/usr/bin/env bash
# The start command: starts the app under Robolectric, its host, as the launcher starts it, with
# the local replacement servers running; prints the texts on the screen and writes target/start.png.
#   bash start.sh                      # signature check in force: shows the refusal
#   bash start.sh --behind-check       # begins behind the signature check (test scope only)
#   bash start.sh --behind-check --open de.welsabex.onair.phonegap.activities.GridActivity
#   bash start.sh --behind-check --open pit://subscription
#   bash start.sh --behind-check --open OPEN_DETAILS --extras programId=12071,stationIdentifier=12
set -uo pipefail
cd "$(dirname "$0")"
test=AppStart open="" extras=""
while [ $# -gt 0 ]; do
  case "$1" in
    --behind-check) test=AppStartBehindCheck ;;
    --open) open=$2; shift ;;
    --extras) extras=$2; shift ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
  shift
done
log=target/start.log
mkdir -p target
mvn -B -ntp test -Dtest="$test" -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dstart.open=$open" "-Dstart.extras=$extras" > "$log" 2>&1
rc=$?
grep -E '^(SCREEN|DIALOG|SCREENSHOT|  )' "$log"
if [ $rc -ne 0 ]; then
  if grep -q 'Tools.validateAppSignature' "$log"; then
    echo "START REFUSED: the signature check (Tools.validateAppSignature, called from OnAirApplication.onCreate) stopped the app:"
    grep -m1 -E 'ArithmeticException' "$log"
  else
    echo "START FAILED, see $log"
  fi
fi
exit $rc
