#!/usr/bin/env python3
"""Stand-in for the channel list server, which can't be had: serves stubs/channels/ on loopback.

Usage: channel_server.py PORT. Like the pages it stands in for, a stream under /protected/ is
refused (403) to a request that sends no Referer header, and one under /busy/ always answers 503.
"""
import http.server
import os
import sys


class Handler(http.server.SimpleHTTPRequestHandler):
    extensions_map = {**http.server.SimpleHTTPRequestHandler.extensions_map,
                      ".m3u8": "application/vnd.apple.mpegurl", ".aac": "audio/aac",
                      ".json": "application/json", ".php": "text/html"}

    def send_head(self):
        if self.path.startswith("/protected/") and not self.headers.get("Referer"):
            self.send_error(403, "Referer required")
            return None
        if self.path.startswith("/busy/"):
            self.send_error(503, "Busy")
            return None
        return super().send_head()


if __name__ == "__main__":
    os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), "channels"))
    http.server.ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
