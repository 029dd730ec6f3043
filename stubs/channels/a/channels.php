<html><body><script>var player = new Player({file: "http://127.0.0.1:8731/protected/index.m3u8"});</script></body></html>
