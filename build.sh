#!/bin/sh
# One command from a clean checkout: ./build.sh  (extra args go to mvn, e.g. ./build.sh -Dtest=StartTest)
# Installs Debian's aapt, the API-29 framework-res.apk and unzip when missing (needs root), then builds and tests.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null ||
   [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
exec mvn -B -ntp test "$@"
