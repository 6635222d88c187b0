#!/usr/bin/env python3
# Stand-in for the app's web services in runs and tests: serves a folder of files (lesson audio,
# the apps list JSON, icons) and answers the translate call
# GET /language/translate/v2?key=...&source=en&target=XX&q=TEXT word by word from words.json.
# Usage: python3 server.py [port] [folder]   (defaults: 8000 and the www folder next to this file)
import functools
import http.server
import json
import os
import re
import sys
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'words.json'), encoding='utf-8') as f:
    WORDS = json.load(f)


def translate(text, target):
    """Replaces each known word (any case) and keeps unknown words and punctuation as they are."""
    words = WORDS.get(target, {})
    return re.sub(r"[A-Za-z]+(?:'[A-Za-z]+)*", lambda m: words.get(m.group(0).lower(), m.group(0)), text)


class Handler(http.server.SimpleHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != '/language/translate/v2':
            return super().do_GET()
        query = parse_qs(url.query)
        text = translate(query.get('q', [''])[0], query.get('target', [''])[0])
        body = json.dumps({'data': {'translations': [{'translatedText': text}]}},
                          ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    folder = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, 'www')
    server = http.server.ThreadingHTTPServer(('127.0.0.1', port),
                                             functools.partial(Handler, directory=folder))
    print('Serving %s on http://127.0.0.1:%d' % (folder, port), flush=True)
    server.serve_forever()
