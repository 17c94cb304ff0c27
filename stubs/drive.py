# Stand-in for the Aliyun Drive API, used as the JVM's HTTP proxy
import json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

tokens = {"refresh_token": sys.argv[2], "access_token": secrets.token_hex(16)}


class Drive(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        if self.path.endswith("/token/refresh"):
            if body.get("refresh_token") != tokens["refresh_token"]:
                return self.answer(400, {})
            tokens.update(refresh_token=secrets.token_hex(16), access_token=secrets.token_hex(16))
            return self.answer(200, tokens)
        if self.headers["Authorization"] != "Bearer " + tokens["access_token"]:
            return self.answer(401, {})
        items = [{"name": e.name, "type": "folder" if e.is_dir() else "file", "size": e.stat().st_size,
                  "updated_at": e.stat().st_mtime}
                 for e in os.scandir(os.path.join(sys.argv[3], body["parent_file_id"]))]
        items.sort(key=lambda item: item[body["order_by"]], reverse=body["order_direction"] == "DESC")
        self.answer(200, {"items": items[:body["limit"]]})

    def answer(self, status, data):
        self.send_response(status)
        self.end_headers()
        self.wfile.write(json.dumps(data).encode())


HTTPServer(("127.0.0.1", int(sys.argv[1])), Drive).serve_forever()
