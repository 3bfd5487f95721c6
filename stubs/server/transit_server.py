#!/usr/bin/env python3
# Stand-in for the school-transit server the app calls (www.school-transit.example,
# www.otp-service.example, portal.example): not the real server; also plays the bus GPS unit,
# the RFID card reader and the SMS network. Python 3 stdlib only.
# Usage: transit_server.py CERT KEY [PORT]  (or env TRANSIT_CERT, TRANSIT_KEY, TRANSIT_PORT;
# TRANSIT_DATA names the data file, default data.json beside this file). Listens on 127.0.0.1,
# HTTPS, routes by path only. Parents, students and buses come from the data file; OTPs, SMS,
# GPS fixes, card taps and boarding events are kept in memory (POST /stub/reset clears them).
import json, os, secrets, ssl, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

DATA = os.environ.get('TRANSIT_DATA') or os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')
LOCK = threading.Lock()
S = {}  # whole state, rebuilt by reset()
PROFILE_KEYS = ('student_id', 'student_roll_no', 'student_student_name', 'student_school_name',
                'student_class', 'student_address', 'student_parent_name', 'student_contact_no',
                'student_emergancy_no', 'student_immage', 'student_pickuppoint')


def reset():
    with open(DATA, encoding='utf-8') as f:
        d = json.load(f)
    S.clear()
    S.update(parents=d['parents'], buses=d['buses'], students={s['student_id']: s for s in d['students']},
             otp={}, sms={}, fixes=[], taps=[], events=[], boarded={}, next_id=1)


def kids(number):
    return [S['students'][i] for i in S['parents'].get(number, [])]


def parent(fn):  # a number that is no parent's is not found
    return lambda q: fn(q) if q.get('number') in S['parents'] else None


def new_id():
    S['next_id'] += 1
    return S['next_id'] - 1


def api_otp(q):
    n = q.get('number', '')
    ok = n in S['parents']
    if ok:
        otp = '%06d' % secrets.randbelow(10 ** 6)
        S['otp'][n] = otp
        S['sms'][n] = 'Your AMS OnBoard OTP is ' + otp
    v = 'true' if ok else 'false'
    return {'data': {'dataentryresponse': v, 'smsresponse': v, 'valid': v}}


def api_verify(q):
    n, otp = q.get('number', ''), q.get('otp')
    ok = otp is not None and S['otp'].get(n) == otp
    return {'data': {'valid': 'true' if ok else 'false'}}


@parent
def api_profile(q):
    return [{k: s[k] for k in PROFILE_KEYS} for s in kids(q.get('number', ''))]


@parent
def api_location(q):
    ids = {s['student_id'] for s in kids(q.get('number', ''))}
    delivered = {e['notification_id'] for e in S['events'] if e['_done']}
    return [dict({k: v for k, v in t.items() if k[0] != '_'}, read_status='1' if t['_event'] in delivered else '0')
            for t in S['taps'] if t['_student'] in ids]


@parent
def api_livelocation(q):
    buses = {s['bus'] for s in kids(q.get('number', ''))}
    return [{k: v for k, v in f.items() if k != '_bus'} for f in S['fixes'] if f['_bus'] in buses]


def pending(number):
    ids = {s['student_id'] for s in kids(number)}
    return [e for e in S['events'] if e['_student'] in ids and not e['_done']]


@parent
def api_notify(q):
    return [{k: v for k, v in e.items() if k[0] != '_'} for e in pending(q.get('number', ''))]


def api_notify_success(q):
    n = q.get('number', '')
    for e in pending(n):
        e['_done'] = True
    return {'data': {'valid': 'true' if n in S['parents'] else 'false'}}


def stamp():
    t = time.time()
    lt = time.localtime(t)
    return t, time.strftime('%H:%M:%S', lt), time.strftime('%Y-%m-%d', lt)


def stub_position(q):
    bus = q.get('bus', '')
    if bus not in S['buses'] or 'lat' not in q or 'lng' not in q:
        return None
    _, hms, ymd = stamp()
    fix = {'id': new_id(), 'device_id': S['buses'][bus]['device_id'], 'latitudes': q['lat'],
           'longtitudes': q['lng'], 'speed': q.get('speed', '0'), 'time': hms, 'date': ymd, '_bus': bus}
    S['fixes'].append(fix)
    return {k: v for k, v in fix.items() if k != '_bus'}


def stub_tap(q):
    st = next((s for s in S['students'].values() if s['rfid'] == q.get('rfid')), None)
    if st is None:
        return None
    bus = S['buses'][st['bus']]
    last = next((f for f in reversed(S['fixes']) if f['_bus'] == st['bus'] and f['latitudes'] != 'nan'), None)
    lat = q.get('lat') or (last['latitudes'] if last else st['student_pickuppoint'].split(',')[0])
    lng = q.get('lng') or (last['longtitudes'] if last else st['student_pickuppoint'].split(',')[1])
    status = '0' if S['boarded'].get(st['student_id']) == '1' else '1'
    S['boarded'][st['student_id']] = status
    t, hms, ymd = stamp()
    eid = str(new_id())
    S['events'].append({'notification_id': eid, 'notification_roll_no': st['student_roll_no'],
                        'notification_student_name': st['student_student_name'],
                        'notification_latitudes': lat, 'notification_longtitudes': lng,
                        'notification_time': hms, 'notification_date': ymd,
                        'notification_school_name': st['student_school_name'],
                        'notification_boarded_status': status,
                        'notification_system_time': ymd + ' ' + hms,
                        '_student': st['student_id'], '_done': False})
    S['taps'].append({'id': bus['route_id'], 'device_id': bus['device_id'], 'latitudes': lat,
                      'longtitudes': lng, 'speed': q.get('speed', '0'), 'time': hms,
                      'time_en': str(int(t)), 'date': ymd, 'rfid': st['rfid'],
                      '_student': st['student_id'], '_event': eid})
    return {'student_id': st['student_id'], 'boarded_status': status, 'notification_id': eid}


def stub_reset(q):
    reset()
    return {'reset': 'true'}


ROUTES = {'/api_otp.php': api_otp, '/amsonboard/api_otp.php': api_otp,
          '/amsonboard/api_verify.php': api_verify, '/amsonboard/api_profile': api_profile,
          '/amsonboard/api_location': api_location, '/amsonboard/api_livelocation': api_livelocation,
          '/amsonboard/api_notify': api_notify, '/amsonboard/api_notify_success': api_notify_success,
          '/stub/position': stub_position, '/stub/tap': stub_tap, '/stub/reset': stub_reset}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 30

    def reply(self, code, body, ctype='application/json; charset=utf-8'):
        b = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(b)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(b)

    def do_GET(self):
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        n = int(self.headers.get('Content-Length') or 0)
        if n:  # form-encoded POST bodies count as parameters too
            q.update({k: v[0] for k, v in parse_qs(self.rfile.read(n).decode('utf-8', 'replace')).items()})
        path = u.path.rstrip('/') or '/'
        with LOCK:
            if path == '/stub/sms':
                text = S['sms'].get(q.get('number', ''))
                return self.reply(200, text, 'text/plain; charset=utf-8') if text else self.reply(404, 'no sms\n', 'text/plain')
            fn = ROUTES.get(path)
            out = fn(q) if fn else None
        if out is None:
            return self.reply(404, json.dumps({'error': 'not found'}))
        self.reply(200, json.dumps(out))

    do_POST = do_HEAD = do_GET

    def log_message(self, *args):
        pass


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        pass  # port probes and dropped TLS handshakes are normal here


def main():
    a = sys.argv[1:]
    cert = a[0] if a else os.environ.get('TRANSIT_CERT')
    key = a[1] if len(a) > 1 else os.environ.get('TRANSIT_KEY')
    port = int(a[2] if len(a) > 2 else os.environ.get('TRANSIT_PORT', '443'))
    if not cert or not key:
        sys.exit('usage: transit_server.py CERT KEY [PORT]')
    reset()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    srv = Server(('127.0.0.1', port), Handler)
    # handshake in the request's thread, not in accept(), so one slow client blocks no one
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    print('transit stand-in on https://127.0.0.1:%d, data %s' % (port, DATA), flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
