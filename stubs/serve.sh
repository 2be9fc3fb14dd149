#!/usr/bin/env bash
# Stand-in for the configuration server: serves the files of stubs/ (apk-configuration.json and
# api/healthz) on localhost:8765 with python3's own http.server, where url_configuration_url points.
cd "$(dirname "$0")" && exec python3 -m http.server 8765 --bind 127.0.0.1
