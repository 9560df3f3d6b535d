"""Stand-in for OpenStack Swift with its Keystone v2.0 token service, enough for hadoop-openstack's
swift:// file system to read from it. Serves the folder given as first argument: each subfolder is
a container and each file below it an object. The tenant, user, password, region and port come from
the settings file given as second argument (src/main/resources/dorneTec.properties).
Usage: python3 swift.py FOLDER SETTINGS"""
import json, os, sys, uuid
from email.utils import formatdate
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs, unquote

ROOT = os.path.abspath(sys.argv[1])
conf = dict(l.strip().split('=', 1) for l in open(sys.argv[2]) if '=' in l and not l.startswith('#'))
PORT = urlsplit(conf['OS_AUTH_URL']).port
ACCOUNT = '/v1/AUTH_' + conf['OS_TENATNT']
TOKEN = uuid.uuid4().hex


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body=b'', headers=()):
        self.send_response(code)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_POST(self):
        """Keystone v2.0: a token and a catalog whose object-store endpoint is this server"""
        request = json.loads(self.rfile.read(int(self.headers['Content-Length'])))['auth']
        given = request.get('passwordCredentials', {})
        if (request.get('tenantName'), given.get('username'), given.get('password')) != \
                (conf['OS_TENATNT'], conf['OS_USERNAME'], conf['OS_PASSWORD']):
            return self.reply(401)
        url = 'http://127.0.0.1:%d%s' % (PORT, ACCOUNT)
        tenant = {'id': conf['OS_TENATNT'], 'name': conf['OS_TENATNT']}
        access = {'token': {'id': TOKEN, 'expires': '2999-01-01T00:00:00Z', 'tenant': tenant},
                  'user': {'id': given['username'], 'name': given['username'], 'roles': []},
                  'serviceCatalog': [{'type': 'object-store', 'name': 'swift', 'endpoints': [
                      {'region': conf['OS_REGION'], 'publicURL': url, 'internalURL': url}]}]}
        self.reply(200, json.dumps({'access': access}).encode(), [('Content-Type', 'application/json')])

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlsplit(self.path)
        if self.headers.get('X-Auth-Token') != TOKEN or not url.path.startswith(ACCOUNT + '/'):
            return self.reply(401)
        container, _, name = unquote(url.path[len(ACCOUNT) + 1:]).partition('/')
        folder = os.path.join(ROOT, container)
        if not container or not os.path.isdir(folder):
            return self.reply(404)
        if not name:
            return self.list(folder, parse_qs(url.query))
        path = os.path.join(folder, name)
        if os.path.isdir(path):  # a folder stands for a zero-length directory marker object
            return self.reply(200, b'', [('Content-Type', 'application/directory')])
        if not os.path.isfile(path):
            return self.reply(404)
        with open(path, 'rb') as f:
            data = f.read()
        headers = [('Content-Type', 'application/octet-stream'),
                   ('Last-Modified', formatdate(os.path.getmtime(path), usegmt=True))]
        ranged = self.headers.get('Range', '').replace('bytes=', '')
        if ranged:
            start, _, end = ranged.partition('-')
            end = min(int(end) if end else len(data) - 1, len(data) - 1)
            headers.append(('Content-Range', 'bytes %s-%d/%d' % (start, end, len(data))))
            return self.reply(206, data[int(start):end + 1], headers)
        self.reply(200, data, headers)

    def list(self, folder, query):
        """JSON listing of a container, with prefix and delimiter"""
        prefix = query.get('prefix', [''])[0]
        delimiter = query.get('delimiter', [None])[0]
        entries = {}
        for top, _, files in os.walk(folder):
            for f in files:
                path = os.path.join(top, f)
                name = os.path.relpath(path, folder).replace(os.sep, '/')
                if not name.startswith(prefix):
                    continue
                rest = name[len(prefix):]
                if delimiter and delimiter in rest:
                    subdir = prefix + rest.split(delimiter)[0] + delimiter
                    entries[subdir] = {'subdir': subdir}
                else:
                    entries[name] = {'name': name, 'bytes': os.path.getsize(path), 'hash': '',
                                     'content_type': 'application/octet-stream',
                                     'last_modified': '2016-01-01T00:00:00.000000'}
        listing = [entries[k] for k in sorted(entries)]
        self.reply(200, json.dumps(listing).encode(),
                   [('Content-Type', 'application/json'), ('X-Container-Object-Count', str(len(listing)))])


ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
