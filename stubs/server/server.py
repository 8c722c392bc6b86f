# Stand-in for the Goldfish app's servers (results, timing, push, photo, ticket, registration and
# media hosts). Tests reach it on 127.0.0.1:80/443 (or $STANDIN_ADDRESS) through -Djdk.net.hosts.file; replies are
# computed from seed.json and what the app posts. Python 3 standard library only.
#   python3 server.py prepare <outdir>   hosts file, self-signed cert, truststore.jks
#   python3 server.py serve <outdir>     serve http :80 and https :443 (pid file in <outdir>)
import email, hashlib, http.server, json, os, random, re, signal, socketserver, ssl, struct
import subprocess, sys, threading, time, zlib
from datetime import datetime, timedelta
from urllib.parse import parse_qs, urlsplit
from zoneinfo import ZoneInfo

HERE = os.path.dirname(os.path.abspath(__file__))
REPO = os.path.dirname(os.path.dirname(HERE))
LOCK = threading.RLock()
ADDRESS = os.environ.get('STANDIN_ADDRESS', '127.0.0.1')   # any loopback address, e.g. 127.0.0.2

# ---------------------------------------------------------------- prepare: hosts + certificate
def scan_hosts():
    token = re.compile(r'//[^\n]*|/\*.*?\*/|\'(?:[^\'\\\n]|\\.)*\'|"((?:[^"\\\n]|\\.)*)"', re.S)
    url = re.compile(r'https?://([A-Za-z0-9](?:[A-Za-z0-9.-]*[A-Za-z0-9])?)')
    hosts = set()
    for root, _, files in os.walk(os.path.join(REPO, 'src', 'main', 'java')):
        for f in files:
            if f.endswith('.java'):
                text = open(os.path.join(root, f), encoding='utf-8', errors='replace').read()
                for m in token.finditer(text):
                    if m.group(1):
                        hosts.update(h.lower() for h in url.findall(m.group(1)))
    hosts.discard('localhost')
    return ['localhost'] + sorted(hosts)

def prepare(out):
    os.makedirs(out, exist_ok=True)
    hosts = scan_hosts()
    line = ADDRESS + ' ' + ' '.join(hosts) + '\n'
    p = lambda n: os.path.join(out, n)
    done = all(os.path.exists(p(n)) for n in ('cert.pem', 'key.pem', 'truststore.jks', 'hosts'))
    if done and open(p('hosts')).read() == line:
        return hosts
    alt = '\n'.join('DNS.%d = %s' % (i + 1, h) for i, h in enumerate(hosts))
    with open(p('openssl.cnf'), 'w') as f:
        f.write('[req]\ndistinguished_name = dn\nx509_extensions = ext\nprompt = no\n'
                '[dn]\nCN = goldfish stand-in\n[ext]\nbasicConstraints = critical,CA:TRUE\n'
                'keyUsage = critical,digitalSignature,keyEncipherment,keyCertSign\n'
                'extendedKeyUsage = serverAuth\nsubjectAltName = @alt\n[alt]\n%s\nIP.1 = %s\n' % (alt, ADDRESS))
    run = lambda *a: subprocess.run(a, check=True, capture_output=True)
    run('openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-config',
        p('openssl.cnf'), '-keyout', p('key.pem'), '-out', p('cert.pem'))
    if os.path.exists(p('truststore.jks')):
        os.remove(p('truststore.jks'))
    run('keytool', '-importcert', '-noprompt', '-alias', 'goldfish-stand-in', '-file', p('cert.pem'),
        '-keystore', p('truststore.jks'), '-storepass', 'changeit', '-storetype', 'JKS')
    with open(p('hosts'), 'w') as f:
        f.write(line)
    return hosts

# ---------------------------------------------------------------- seed -> in-memory data
LINE_KEYS = [('comp', 0), ('description', ''), ('OnStart', 0), ('DBname', ''), ('date', ''),
    ('showImages', 1), ('showVideos', 1), ('showPersonal', 1), ('isTriathlon', 0), ('T1_T2', 0),
    ('showLeaders', 1), ('EbikeFirst', 1), ('EswimFirst', 1), ('SplitsPersonal', 0), ('Field7', ''),
    ('Type', 'run'), ('union', 0), ('access', 0), ('ShowMap', 1), ('estimateFinishTime', 1), ('v', 1),
    ('showDiploama', 1), ('diplomaX', 120), ('diplomaY', 420), ('diplomaFont', 36),
    ('status', 'results'), ('website', ''), ('redirect', 0), ('unionRolls', 1), ('swim', 'swim'),
    ('bike', 'bike'), ('run', 'run'), ('bikeLapsStyle', 0), ('selfResults', 0), ('virtual', 0)]
PACE = {'run': (230, 420), 'bike': (95, 150), 'swim': (1000, 1500)}   # seconds per km

def hms(cs):                      # centiseconds -> "HH:MM:SS.cc"
    s, c = divmod(int(cs), 100); h, s = divmod(s, 3600); m, s = divmod(s, 60)
    return '%02d:%02d:%02d.%02d' % (h, m, s, c)

def secs(t):                      # "HH:MM:SS[.cc]" -> seconds, or None
    m = re.fullmatch(r'(\d\d):(\d\d):(\d\d)(?:\.(\d\d))?', t or '')
    return m and int(m[1]) * 3600 + int(m[2]) * 60 + int(m[3]) + int(m[4] or 0) / 100

def ymd(ev):                      # "d/m/yy" -> (yyyy, m, d)
    d, m, y = (int(x) for x in ev['date'].split('/'))
    return (2000 + y, m, d)

def id_ok(s):
    s = s.zfill(9)
    if len(s) != 9 or not s.isdigit():
        return False
    return sum(n - 9 if n > 9 else n for n in (int(c) * (i % 2 + 1) for i, c in enumerate(s))) % 10 == 0

def make_idd(rng):
    while True:
        s = str(rng.randint(20000000, 34999999)) + str(rng.randint(0, 9))
        if id_ok(s):
            return s

def mname(m):
    return '%gK' % (m / 1000) if m >= 1000 else '%dm' % m

def gen_persons(seed):
    g, rng, out = seed['generatedPersons'], random.Random('people'), {}
    for i in range(g['count']):
        heb, sex = rng.random() < 0.3, 'M' if rng.random() < 0.6 else 'F'
        first = g[('he' if heb else '') + sex].split()
        last = g['heL' if heb else 'L'].split()
        out['g%d' % i] = {'Pname': rng.choice(first), 'Fname': rng.choice(last), 'sex': sex,
            'birth': rng.randint(1958, 2006), 'idd': make_idd(rng), 'aguda': rng.choice([0, 0, 0, 1, 2, 3, 4, 5]),
            'city': rng.choice(g['cities']), 'Language': 'H' if heb else 'E'}
    return out

def gen_times(ev, roll, num, dnf):
    """(startTime, endTime, score, splits[(step, cs, name)]) for one participant of a timed event."""
    rng = random.Random('t%d-%d' % (ev['comp'], num))
    start = secs(roll['TimeStart'] + '.00') * 100
    if 'tri' in roll:
        sw, bk, rn = roll['tri']
        legs = [(1, sw / 1000 * rng.uniform(1100, 1600), 'Swim'), (2, rng.uniform(50, 150), 'T1'),
                (3, bk / 1000 * rng.uniform(95, 150), 'Bike'), (4, rng.uniform(30, 90), 'T2'),
                (5, rn / 1000 * rng.uniform(250, 380), 'Finish')]
    else:
        pace, prev, legs = rng.uniform(*PACE[ev['Type']]), 0, []
        for i, m in enumerate(roll.get('splits', []) + [roll['m']]):
            last = m == roll['m']
            legs.append((5 if last else i + 1, (m - prev) / 1000 * pace * rng.uniform(0.94, 1.06),
                         'Finish' if last else mname(m)))
            prev = m
    t, splits = start, []
    for step, dur, name in legs:
        t += int(dur * 100)
        splits.append((step, t, name))
    if dnf:
        splits = splits[:max(1, (len(splits) - 1) // 2)] if len(splits) > 1 else []
        return hms(start), '', '', splits
    if ev['live'] is not None:    # still on the course: only the points passed by now
        passed = [s for s in splits if s[1] <= start + ev['live'] * 6000]
        if len(passed) < len(splits):
            return hms(start), '', '', passed
    end = splits[-1][1]
    return hms(start), hms(end), hms(end - start)[:8], splits

def build(seed):
    db = {'events': {}, 'rolls': {}, 'parts': {}, 'persons': dict(seed['persons'])}
    db['persons'].update(gen_persons(seed))
    clubs = {c['aguda']: c['name'] for c in seed['clubs']}
    for per in db['persons'].values():
        per['club'] = clubs.get(per['aguda'], '')
    explicit = {(e[0], e[1]): e for e in seed['entries']}
    used = {e[2] for e in seed['entries']}
    pool = sorted(k for k in db['persons'] if k not in used)
    for spec in seed['events']:
        if 'live' in spec:        # a race on the course now: it started 'live' minutes ago, Israel time
            start = datetime.now(ZoneInfo('Asia/Jerusalem')) - timedelta(minutes=spec['live'])
            spec['date'] = '%d/%d/%02d' % (start.day, start.month, start.year % 100)
            for roll in spec['rolls']:
                roll['TimeStart'] = start.strftime('%H:%M:%S')
        ev = {k: spec.get(k, d) for k, d in LINE_KEYS}
        ev['live'] = spec.get('live')
        ev['DBname'] = spec.get('DBname', 'gf%d' % ev['comp'])
        ev['access'] = spec.get('access', 7000 + ev['comp'])
        ev['unionDefs'] = spec.get('unions', [])
        comp, timed = ev['comp'], ev['status'] != 'registration' and not ev['virtual']
        db['events'][comp] = ev
        db['rolls'][comp] = spec['rolls']
        rng = random.Random('assign%d' % comp)
        people = pool[:]
        rng.shuffle(people)
        for roll in spec['rolls']:
            r = roll['Rolls']
            if 'tri' in roll:
                sw, bk, rn = roll['tri']
                roll['points'] = [(1, sw, 'Swim'), (2, sw, 'T1'), (3, sw + bk, 'Bike'), (4, sw + bk, 'T2'), (5, sw + bk + rn, 'Finish')]
            else:
                roll['points'] = [(i + 1, m, mname(m)) for i, m in enumerate(roll.get('splits', []))] + [(5, roll['m'], 'Finish')]
            nums = [r * 100 + i for i in range(1, roll['n'] + 1)]
            gen = [n for n in nums if (comp, n) not in explicit]
            dnf = set(gen[len(gen) - roll.get('dnf', 0):])
            for n in nums:
                e = explicit.get((comp, n))
                extra = e[3] if e else {}
                per_id = e[2] if e else people.pop()
                per = db['persons'][per_id]
                rr = random.Random('p%d-%d' % (comp, n))
                p = {'comp': comp, 'number': n, 'person': per_id, 'Rolls': r, 'unfit': 'False', 'rem': '',
                     'img': 'IMG_%04d.jpg' % rr.randint(1, 9899) if timed and rr.random() < 0.5 else '',
                     'video': '%d.mp4' % n if timed and rr.random() < 0.3 else '', 'timeMinus': 0, 'timeMinusType': '',
                     'startTime': '', 'endTime': '', 'score': '', 'splits': []}
                if timed:
                    p['startTime'], p['endTime'], p['score'], p['splits'] = gen_times(ev, roll, n, n in dnf)
                p.update(extra)
                age = ymd(ev)[0] - per['birth']
                k = (0 if per['sex'] == 'M' else 2) + (0 if age < 40 else 1)
                p['section'] = r * 10 + k + 1
                db['parts'][(comp, n)] = p
    return db

def sections(comp):
    out = []
    for roll in DB['rolls'][comp]:
        for k, (sx, grp) in enumerate([('M', '18-39'), ('M', '40+'), ('F', '18-39'), ('F', '40+')]):
            out.append({'section': roll['Rolls'] * 10 + k + 1, 'name': '%s %s %s' % (roll['description'], sx, grp),
                        'Rolls': roll['Rolls'], 'sex': sx})
    return out

def reset():
    global SEED, DB, K, RANKS
    SEED = json.load(open(os.path.join(HERE, 'seed.json'), encoding='utf-8'))
    DB = build(SEED)
    users = {}
    for u in SEED['users']:
        per = DB['persons'][u['person']]
        users[u['username']] = {'id': u['id'], 'is_superuser': False, 'username': u['username'],
            'first_name': per['Pname'], 'last_name': per['Fname'], 'email': u['email'],
            'is_staff': u.get('is_staff', False), 'is_active': True, 'birth': per['birth'], 'idd': per['idd'],
            'club': per['club'], 'aguda': per['aguda'], 'first_name2': u.get('first_name2', ''),
            'last_name2': u.get('last_name2', ''), 'password': u['password']}
    K = {'tokens': {}, 'pushTokens': [], 'favorites': {}, 'comments': list(SEED['comments']),
         'commentsAdded': [], 'selfies': list(SEED['selfies']), 'selfiesAdded': [], 'selfiesDeleted': [],
         'uploads': {}, 'orders': [], 'charges': [], 'chargeAccept': False, 'users': users,
         'usersRegistered': [], 'userUpdates': [], 'secondNames': [], 'imageVersions': dict(SEED['imageVersions']),
         'virtualResults': [], 'locations': {}, 'selfResults': [], 'log': [], 'fail': []}
    RANKS = None

# ---------------------------------------------------------------- places and JSON shapes
def group(comp):
    ev = DB['events'].get(comp)
    if not ev:
        return []
    g = {comp} | ({ev['union']} if ev['union'] in DB['events'] else set())
    g |= {c for c, e in DB['events'].items() if e['union'] == comp}
    return sorted(g)

def union_type(comp, rolls):
    for c in group(comp):
        for u in DB['events'][c]['unionDefs']:
            if rolls in u['rolls']:
                return u['RollType']
    return 0

def finished(p):
    return bool(secs(p['score'])) and p['unfit'] != 'True'

def rkey(p):
    return (secs(p['score']), p['endTime'], p['number'])

def ranks():
    """(comp, number) -> [RollPlaceSex, SectionPlace, MainPlaceSex]; places count per union group."""
    global RANKS
    if RANKS is None:
        RANKS, buckets = {}, {}
        for p in sorted(filter(finished, DB['parts'].values()), key=rkey):
            g, ut = group(p['comp'])[0], union_type(p['comp'], p['Rolls'])
            sex = DB['persons'][p['person']]['sex']
            keys = [(g, 'r', p['Rolls'], sex), (g, 's', p['section'])] + ([(g, 'u', ut, sex)] if ut else [])
            pl = [0, 0, 0]
            for i, k in enumerate(keys):
                buckets[k] = buckets.get(k, 0) + 1
                pl[i] = buckets[k]
            RANKS[(p['comp'], p['number'])] = pl
    return RANKS

def line(ev):
    return {k: ev[k] for k, _ in LINE_KEYS}

def lines(comp):                  # the event line plus its union partner, so .other gets linked
    ev = DB['events'][comp]
    return [line(ev)] + ([line(DB['events'][ev['union']])] if ev['union'] in DB['events'] else [])

def split_rows(p):
    return [{'Time': hms(cs), 'Step': st, 'chipNumber': 'E%d' % p['number'], 'description': nm, 'competition': ''}
            for st, cs, nm in p['splits']]

def pj(p, with_splits=False):
    per, ev = DB['persons'][p['person']], DB['events'][p['comp']]
    rp, sp, mp = ranks().get((p['comp'], p['number']), [0, 0, 0])
    sec = next(s for s in sections(p['comp']) if s['section'] == p['section'])
    d = {'SectionName': sec['name'], 'comp': p['comp'], 'number': p['number'], 'chip': 'E%d' % p['number'],
         'SectionPlace': sp, 'RollPlaceSex': rp, 'Fname': per['Fname'], 'Pname': per['Pname'], 'Rolls': p['Rolls'],
         'sex': per['sex'], 'birth': str(per['birth']), 'unfit': p['unfit'], 'section': p['section'],
         'img': p['img'], 'startTime': p['startTime'], 'endTime': p['endTime'], 'score': p['score'],
         'BstartTime': '', 'mobile': per.get('mobile', ''), 'Language': per['Language'], 'club': per['club'],
         'video': p['video'], 'Field41': '', 'Field42': '', 'aguda': per['aguda'], 'rem': p['rem'],
         'laps': len(p['splits']) if ev['bikeLapsStyle'] else 0,   # a laps-style event: one lap a timing point
         'comments': sum(1 for c in K['comments'] if (c['comp'], c['number']) == (p['comp'], p['number'])),
         'city': per['city'], 'MainPlaceSex': mp, 'timeMinus': p['timeMinus'], 'timeMinusType': p['timeMinusType'],
         'haveSelfie': int(any((s['comp'], s['number']) == (p['comp'], p['number']) for s in K['selfies']))}
    if with_splits:
        d['splits'] = split_rows(p)
    d['CompDate'], d['compName'] = ev['date'], ev['description']
    return d

def winner(p):
    d = pj(p)
    d.update(leaderTime=p['endTime'], leaderStep=5, leaderStepName='Finish', leaderScore=p['score'])
    return d

def roll_json(comp, roll):
    return {'description': roll['description'], 'Rolls': roll['Rolls'], 'TimeStart': roll['TimeStart'],
            'ShowPersonal': 1, 'rollTypForSite': union_type(comp, roll['Rolls'])}

def combine(comp):
    g = [c for c in group(comp) if c == comp or c == DB['events'][comp]['union']]
    rolls = {r['Rolls']: roll_json(c, r) for c in g for r in DB['rolls'][c]}
    unions = [{'description': u['description'], 'RollType': u['RollType'], 'rolls': [rolls[r] for r in u['rolls'] if r in rolls]}
              for c in group(comp) for u in DB['events'][c]['unionDefs'] if set(u['rolls']) & set(rolls)]
    return {'lineInMain': lines(comp), 'lineInComproll': list(rolls.values()),
            'compSection': [s for c in g for s in sections(c)], 'unionRoll': unions}

def match(p, q):
    q = q.strip().lower()
    if q.isdigit():
        return str(p['number']).startswith(q)
    per = DB['persons'][p['person']]
    return q in ('%s %s' % (per['Pname'], per['Fname'])).lower() or q in ('%s %s' % (per['Fname'], per['Pname'])).lower()

def part(q, comp_key='comp'):
    try:
        return DB['parts'].get((int(q.get(comp_key, 0)), int(q.get('number', 0))))
    except ValueError:
        return None

def newest_first(ps):
    return sorted(ps, key=lambda p: (tuple(-x for x in ymd(DB['events'][p['comp']])), not finished(p), rkey(p) if finished(p) else p['number']))

# ---------------------------------------------------------------- PNG placeholders
PNG_CACHE = {}
def png(w, h, bg, fg=None, border=0, bc=(200, 160, 60)):
    key = (w, h, bg, fg, border)
    if key not in PNG_CACHE:
        rows = bytearray()
        for y in range(h):
            if y < border or y >= h - border:
                row = bytearray(bytes(bc) * w)
            else:
                row = bytearray(bytes(bg) * w)
                if border:
                    row[:border * 3] = row[-border * 3:] = bytes(bc) * border
                if fg and h // 4 <= y < 3 * h // 4:
                    row[w // 4 * 3:3 * w // 4 * 3] = bytes(fg) * (3 * w // 4 - w // 4)
            rows += b'\0' + row
        chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
        PNG_CACHE[key] = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                          + chunk(b'IDAT', zlib.compress(bytes(rows), 9)) + chunk(b'IEND', b''))
    return PNG_CACHE[key]

COLOURS = [('/squares/', (40, 110, 200)), ('/events/', (40, 160, 90)), ('symbol/', (230, 140, 30)),
           ('/profileImages/', (130, 70, 170)), ('/media/', (110, 110, 110)), ('/cust/race/images/', (20, 140, 150))]

def image(path):
    tail = '/'.join(path.split('/')[-2:])          # uploads are served under any media folder
    if tail in K['uploads']:
        return 200, K['uploads'][tail], 'image/png'
    m = re.fullmatch(r'/static/img/races_imges/(\d+)/diploma(\d+)\.jpg', path)
    if m:
        comp, r = int(m[1]), int(m[2])
        if not any(x['Rolls'] == r for x in DB['rolls'].get(comp, [])):
            return 404, b'no diploma for this heat', 'text/plain; charset=utf-8'
        return 200, png(600, 800, (250, 246, 232), border=12), 'image/png'
    colour = next((c for k, c in COLOURS if k in path), (150, 150, 150))
    return 200, png(160, 120, colour, (245, 245, 245)), 'image/png'

# ---------------------------------------------------------------- endpoint handlers
# Each handler gets the request R (R.q query, R.f form, R.files, R.user) and returns a JSON-able
# value (sent as application/json), a str (text/plain) or a (status, body) pair.
class Err(Exception):
    def __init__(self, status, body):
        self.status, self.body = status, body

def need(q, *keys):
    try:
        return [int(q[k]) for k in keys]
    except (KeyError, ValueError):
        raise Err(400, {'detail': 'missing or bad parameter: ' + ', '.join(keys)})

def h_squares(R):
    parent = R.q.get('squareId')
    out = []
    for s in SEED['squares']:
        if str(s.get('parentId', '')) != (parent or ''):
            continue
        d = {'squareId': s['squareId'], 'dsecription': s['dsecription'], 'link': s.get('link', 'null'),
             'subTitle': s.get('subTitle', 'subTitle'), 'redirect': s.get('redirect', 0), 'visible': 1,
             'date': s.get('date', 'date'), 'v': s.get('v', 1), 'englishSubTitle': s.get('englishSubTitle', 'englishSubTitle'),
             'organizer': 1}
        for k in ('parentId', 'comp'):
            if k in s:
                d[k] = s[k]
        out.append(d)
    return out

def h_events(R):                  # getMainsRest: 10 events a page, partners follow their event, count row last
    q = R.q
    partners = {e['union'] for e in DB['events'].values()}
    evs = [e for c, e in DB['events'].items() if c not in partners]
    if q.get('type'):
        evs = [e for e in evs if e['Type'] == q['type']]
    if q.get('year', '0') != '0':
        evs = [e for e in evs if str(ymd(e)[0]) == q['year']]
    if q.get('search'):
        s = q['search'].strip().lower()
        d = re.fullmatch(r'(\d+)/(\d+)/(\d+)', s)   # a date as the search hint shows it, e.g. 01/01/18
        evs = [e for e in evs if s in e['description'].lower() or s in e['DBname'].lower() or s == str(e['comp'])
               or d and [int(x) for x in d.groups()] == [int(x) for x in e['date'].split('/')]]
    evs.sort(key=lambda e: (ymd(e), e['comp']), reverse=True)
    page = max(1, int(q.get('page') or 1))
    out = [l for e in evs[(page - 1) * 10:page * 10] for l in lines(e['comp'])]
    return out + [{'comp': 0, 'description': str(len(evs))}]

def h_main_one(R):                # getMainRest (big search): the event and its partner
    comp = need(R.q, 'comp')[0]
    return lines(comp) if comp in DB['events'] else []

def h_combine(R):
    if R.q.get('comp'):
        comp = need(R.q, 'comp')[0]
    else:
        comp = next((c for c, e in DB['events'].items() if e['OnStart']), 0)
    if comp not in DB['events']:
        raise Err(404, {'detail': 'Not found.'})
    return combine(comp)

def h_results(R):                 # getEnrollmentREST: 20 rows a page + count row (chip=total, birth=finished)
    q = R.q
    comp = need(q, 'comp')[0]
    comps = {comp} | ({int(q['comp2'])} if q.get('comp2', '').isdigit() else set())
    ps = [p for p in DB['parts'].values() if p['comp'] in comps]
    union = q.get('isUnionRoll') == 'true'
    if q.get('section'):
        ps = [p for p in ps if p['section'] == int(q['section'])]
    if q.get('Rolls'):
        r = int(q['Rolls'])
        ps = [p for p in ps if (union_type(p['comp'], p['Rolls']) == r if union else p['Rolls'] == r)]
    if q.get('sex'):
        ps = [p for p in ps if DB['persons'][p['person']]['sex'] == q['sex']]
    if q.get('search'):
        ps = [p for p in ps if match(p, q['search'])]
    ps.sort(key=lambda p: (0, 0 if union else p['Rolls'], rkey(p)) if finished(p) else (1, p['Rolls'], (0, '', p['number'])))
    page = max(1, int(q.get('page') or 1))
    tri = DB['events'][comp]['isTriathlon'] == 1 or q.get('type') == 'tri'
    rows = [pj(p, tri) for p in ps[(page - 1) * 20:page * 20]]
    return rows + [{'comp': 0, 'number': 0, 'chip': str(len(ps)), 'SectionPlace': 0, 'RollPlaceSex': 0, 'Fname': '',
                    'Pname': '', 'Rolls': 0, 'sex': '', 'birth': str(sum(map(finished, ps)))}]

def h_search(R):                  # getEnrollmentComletionRest (real JSON) and getEnrollmentHugeRest (flat)
    s = R.q.get('search', '')
    if not s.strip():
        return []
    comps = group(int(R.q['comp'])) if R.q.get('comp', '').isdigit() else list(DB['events'])
    return [pj(p) for p in newest_first(p for p in DB['parts'].values() if p['comp'] in comps and match(p, s))][:50]

def h_competitors(R):             # finishers of the category around the participant's place
    comp, section, place = need(R.q, 'comp', 'section', 'sectionPlace')
    ps = [p for p in DB['parts'].values() if p['comp'] in group(comp) and p['section'] == section and finished(p)]
    ps.sort(key=rkey)
    lo = max(0, place - 6) if place > 0 else 0
    return [pj(p) for p in ps[lo:lo + 11]]

def h_favorites(R):
    comp = need(R.q, 'comp')[0]
    comps = {comp} | ({int(R.q['comp2'])} if R.q.get('comp2', '').isdigit() else set())
    bibs = {int(x) for x in re.findall(r'\d+', R.q.get('data', ''))}
    ps = [p for p in DB['parts'].values() if p['comp'] in comps and p['number'] in bibs]
    if R.q.get('onlyFinished') == '1':
        ps = [p for p in ps if finished(p)]
    return [pj(p) for p in sorted(ps, key=lambda p: (not finished(p), rkey(p) if finished(p) else p['number']))]

def h_winners(R):                 # top 3 per sex of the heat, then top 3 per category of the heat
    comp, r = need(R.q, 'comp', 'Rolls')
    ps = sorted((p for p in DB['parts'].values() if p['comp'] in group(comp) and p['Rolls'] == r and finished(p)), key=rkey)
    roll = [p for sx in ('M', 'F') for p in [x for x in ps if DB['persons'][x['person']]['sex'] == sx][:3]]
    sect = [p for s in sorted({p['section'] for p in ps}) for p in [x for x in ps if x['section'] == s][:3]]
    return {'rollWinners': [winner(p) for p in roll], 'sectionWinners': [winner(p) for p in sect]}

def h_estimation(R):
    comp = need(R.q, 'comp')[0]
    return [{'comp': c, 'Rolls': r['Rolls'], 'step': st, 'meters': m}
            for c in group(comp) for r in DB['rolls'][c] for st, m, _ in r['points']]

def h_splits(R):                  # splits + summary row (finishers of same heat+sex, category size, leg places in the category)
    p = part(R.q)
    if not p:
        return [{'chipNumber': '0', 'Time': '0', 'description': '[]', 'competition': ''}]
    fin = [x for x in DB['parts'].values() if x['comp'] in group(p['comp']) and finished(x)]
    sex = lambda x: DB['persons'][x['person']]['sex']
    peers = [x for x in fin if x['Rolls'] == p['Rolls'] and sex(x) == sex(p)]
    cat = [x for x in fin if x['section'] == p['section']]
    places = ''
    if DB['events'][p['comp']]['isTriathlon'] == 1:
        def legs(x):
            t = {st: cs for st, cs, _ in x['splits']}
            s0 = secs(x['startTime']) * 100
            return (t[1] - s0, t[3] - t[2], t[5] - t[4]) if finished(x) and len(t) == 5 else None
        mine = legs(p)
        if mine:
            pl = [1 + sum(1 for x in cat if legs(x) and legs(x)[i] < mine[i]) for i in range(3)]
            places = ','.join(map(str, pl))
        else:
            places = '0,0,0'
    return split_rows(p) + [{'chipNumber': str(len(peers)), 'Time': str(len(cat)),
                             'description': '[]', 'competition': places}]

def h_participant(R):             # getParticipant: one enrollment object
    p = part(R.q)
    if not p:
        raise Err(404, {'detail': 'Not found.'})
    return pj(p)

def h_participant_comp(R):        # getParticipantAndCompRest (push and deep-link starts)
    p = part(R.q)
    if not p:                     # a 200 the app cannot parse keeps it on the splash instead of retrying forever
        return {'error': 'participant not found'}
    return {'participant': pj(p), 'compline': lines(p['comp'])}

def h_by_idd(R):                  # getEnrollmentByIdAndCompRest (virtual race): unknown id -> 404
    comp, idd = need(R.q, 'comp')[0], R.q.get('idd', '').lstrip('0')
    for p in DB['parts'].values():
        if p['comp'] in group(comp) and idd and DB['persons'][p['person']]['idd'].lstrip('0') == idd:
            return pj(p)
    raise Err(404, {'detail': 'Not found.'})

def set_score(R, kind):
    comp, number = need(R.f, 'comp', 'number')
    score = R.f.get('score', '')
    p = DB['parts'].get((comp, number))
    if not p:
        return 'participant not found'
    if not re.fullmatch(r'\d\d:[0-5]\d:[0-5]\d', score) or score == '00:00:00':
        return 'bad score format'
    global RANKS
    p['score'], RANKS = score, None
    K[kind].append({'comp': comp, 'number': number, 'score': score})
    return 'ok'

def h_virtual_result(R):
    return set_score(R, 'virtualResults')

def h_self_result(R):
    return set_score(R, 'selfResults')

def h_locations(R):
    comp, number = need(R.q, 'comp', 'number')
    try:
        locs = json.loads(R.f.get('gpsLocations', '[]'))
    except ValueError:
        return 'bad gpsLocations'
    K['locations'].setdefault('%d:%d' % (comp, number), []).extend(locs)
    return 'ok'

def h_comments(R):                # flat, each reply after its top-level parent
    comp, number = need(R.q, 'comp', 'number')
    return sorted((c for c in K['comments'] if (c['comp'], c['number']) == (comp, number)), key=lambda c: c['id'])

def h_add_comment(R):
    comp, number = need(R.q, 'comp', 'number')
    clean = lambda k: R.q.get(k, '').replace('{', '(').replace('}', ')')
    parent = next((c for c in K['comments'] if str(c['id']) == R.q.get('parentid')
                   and (c['comp'], c['number']) == (comp, number)), None)
    pid = (parent['parentid'] or parent['id']) if parent else 0
    c = {'comp': comp, 'number': number, 'id': max([c['id'] for c in K['comments']] + [0]) + 1, 'title': clean('title'),
         'name': clean('name'), 'creationTime': str(int(time.time() * 1000)), 'content': clean('content'), 'parentid': pid}
    K['comments'].append(c)
    K['commentsAdded'].append(c)
    return str(c['id'])

def h_selfies(R):
    comp, number = need(R.q, 'comp', 'number')
    return [s for s in K['selfies'] if (s['comp'], s['number']) == (comp, number)]

def h_selfie_record(R):
    comp, number = need(R.q, 'comp', 'number')
    s = {'imgId': max([s['imgId'] for s in K['selfies']] + [0]) + 1, 'comp': comp, 'number': number,
         'description': R.q.get('description', ''), 'name': R.q.get('imageName', '')}
    K['selfies'].append(s)
    K['selfiesAdded'].append(s)
    return 'ok'

def h_selfie_delete(R):
    comp, number = need(R.q, 'comp', 'number')
    name = R.q.get('imageName', '')
    K['selfies'] = [s for s in K['selfies'] if (s['comp'], s['number'], s['name']) != (comp, number, name)]
    K['selfiesDeleted'].append({'comp': comp, 'number': number, 'name': name})
    return 'ok'

def h_selfie_upload(R):           # multipart "image" -> stored as media/<imageName>
    data = R.files.get('image')
    if not data:
        raise Err(400, {'error': 'no image part'})
    name = 'upload_%04d.jpg' % (sum(1 for k in K['uploads'] if k.startswith('media/')) + 1)
    K['uploads']['media/' + name] = data
    return {'imageName': name}

def h_profile_upload(R):          # multipart "file" -> stored as <dir>/<imageName>
    data, name, d = R.files.get('file'), R.q.get('imageName', ''), R.q.get('dir', '')
    if not data or not re.fullmatch(r'[\w.-]+', name) or not re.fullmatch(r'\w+', d):
        return 'upload failed'
    K['uploads']['%s/%s' % (d, name)] = data
    return 'ok'

def h_push_register(R):
    t = R.q.get('token', '')
    if t in K['pushTokens']:
        return 'keyAlreadyExist'
    K['pushTokens'].append(t)
    return t

def h_push_update(R):
    old, new = R.q.get('oldToken', ''), R.q.get('newToken', '')
    if old not in K['pushTokens'] or not new:
        return 'error'
    K['pushTokens'][K['pushTokens'].index(old)] = new
    K['favorites'][new] = K['favorites'].pop(old, [])
    return new

def h_push_fav(R):
    comp, number = need(R.q, 'comp', 'number')
    favs = K['favorites'].setdefault(R.q.get('token', ''), [])
    if R.path.endswith('pushAddFavorite.php'):
        if [comp, number] not in favs:
            favs.append([comp, number])
    elif [comp, number] in favs:
        favs.remove([comp, number])
    return 'ok'

def h_token(R):                   # DRF obtain_auth_token
    f = R.f or R.json
    u = K['users'].get(f.get('username', ''))
    if not f.get('username') or not f.get('password'):
        raise Err(400, {k: ['This field is required.'] for k in ('username', 'password') if not f.get(k)})
    if not u or u['password'] != f['password']:
        raise Err(400, {'non_field_errors': ['Unable to log in with provided credentials.']})
    token = hashlib.sha1(('goldfish-stand-in:' + u['username']).encode()).hexdigest()
    K['tokens'][token] = u['username']
    return {'token': token}

def h_user_data(R):
    return {k: v for k, v in R.user.items() if k != 'password'}

def h_user_update(R):
    if R.f.get('username', R.user['username']) != R.user['username'] and R.f['username'] in K['users']:
        return 'username already exists'
    for k in ('first_name', 'last_name', 'email', 'idd', 'club', 'username'):
        if k in R.f and (R.f[k] or k != 'username'):
            R.user[k] = R.f[k]
    for k in ('birth', 'aguda'):
        if R.f.get(k, '').isdigit():
            R.user[k] = int(R.f[k])
    if R.user['username'] not in K['users']:     # renamed: re-key the user and its tokens
        old = next(n for n, u in K['users'].items() if u is R.user)
        K['users'][R.user['username']] = K['users'].pop(old)
        K['tokens'] = {t: (R.user['username'] if n == old else n) for t, n in K['tokens'].items()}
    K['userUpdates'].append(dict(R.f, user=R.user['username']))
    return 'ok'

def h_second_name(R):
    R.user['first_name2'], R.user['last_name2'] = R.f.get('first_name', ''), R.f.get('last_name', '')
    K['secondNames'].append({'user': R.user['username'], 'first_name': R.user['first_name2'], 'last_name': R.user['last_name2']})
    return 'ok'

def h_register(R):
    f = R.f
    if not f.get('username') or not f.get('password'):
        return 'username and password are required'
    if f['username'] in K['users']:
        return 'username already exists'
    if not id_ok(f.get('idd', '')):
        return 'invalid id number'
    u = {'id': max(u['id'] for u in K['users'].values()) + 1, 'is_superuser': False, 'username': f['username'],
         'first_name': f.get('first_name', ''), 'last_name': f.get('last_name', ''), 'email': f.get('email', ''),
         'is_staff': False, 'is_active': True, 'birth': int(f['birth']) if f.get('birth', '').isdigit() else 0,
         'idd': f['idd'], 'club': f.get('club', ''), 'aguda': 0, 'first_name2': '', 'last_name2': '', 'password': f['password']}
    K['users'][u['username']] = u
    K['usersRegistered'].append({k: v for k, v in u.items() if k != 'password'})
    return 'ok'

def h_idd_version(R):             # owner (token) or participant (comp+number) mode
    if R.q.get('comp') and R.q.get('number'):
        p = part(R.q)
        if not p:
            raise Err(404, {'detail': 'Not found.'})
        idd = DB['persons'][p['person']]['idd']
    else:
        idd = auth(R)['idd']
    return {'idd': idd, 'v': K['imageVersions'].get(idd.lstrip('0').zfill(9), 0)}

def h_idd_version_up(R):
    idd = R.user['idd'].lstrip('0').zfill(9)
    K['imageVersions'][idd] = K['imageVersions'].get(idd, 0) + 1
    return 'ok'

def h_clubs(R):
    return SEED['clubs']

def h_club_members(R):            # latest enrollment of every person of the user's club
    out = []
    for pid, per in DB['persons'].items():
        if R.user['aguda'] and per['aguda'] == R.user['aguda']:
            mine = newest_first(p for p in DB['parts'].values() if p['person'] == pid)
            if mine:
                out.append({'comp': mine[0]['comp'], 'number': mine[0]['number'], 'Fname': per['Fname'],
                            'Pname': per['Pname'], 'birth': str(per['birth'])})
    return out

def h_history(R):                 # getEnrollmentAndCompRest: every enrollment of one person + their events
    if R.q.get('idd'):
        idd = R.q['idd'].lstrip('0')
        who = {k for k, per in DB['persons'].items() if idd and per['idd'].lstrip('0') == idd}
    else:
        p = part(R.q)
        who = {p['person']} if p else set()
    ps = newest_first(p for p in DB['parts'].values() if p['person'] in who)
    comps = sorted({p['comp'] for p in ps})
    return {'lineInMain': [line(DB['events'][c]) for c in comps], 'lineInEnrollment': [pj(p) for p in ps]}

def h_order(R):
    try:
        products = json.loads(R.f.get('products', ''))
        assert isinstance(products, list) and products
    except (ValueError, AssertionError):
        return 'no products in the order'
    token = 501 + len(K['orders'])
    K['orders'].append({'groupToken': token, 'products': products, 'paid': False})
    return {'groupToken': token}

def h_charge(R):                  # stands in for the billing service: declines unless a test allowed it
    f = R.f
    order = next((o for o in K['orders'] if str(o['groupToken']) == f.get('group')), None)
    ok = K['chargeAccept'] and order is not None
    K['charges'].append({'group': f.get('group'), 'sum': f.get('sum'), 'card': f.get('CardNumber', '')[-4:],
                         'firstName': f.get('firstName'), 'lastName': f.get('lastName'), 'id': f.get('id'),
                         'month': f.get('month'), 'year': f.get('year'), 'email': f.get('email'), 'accepted': ok})
    if not ok:
        return 'unknown order' if order is None else 'card declined'
    order['paid'] = True
    return 'ok'

ROUTES = {   # path (no trailing slash) -> (method, handler, auth)
    '/apis/getSquares': ('GET', h_squares, False), '/apis/getMainsRest': ('GET', h_events, False),
    '/apis/getMainRest': ('GET', h_main_one, False), '/apis/getCombineRest': ('GET', h_combine, False),
    '/apis/getEnrollmentREST': ('GET', h_results, False), '/apis/getEnrollmentComletionRest': ('GET', h_search, False),
    '/apis/getEnrollmentHugeRest': ('GET', h_search, False), '/apis/getCompetitorsRest': ('GET', h_competitors, False),
    '/apis/getFavoritesRest': ('GET', h_favorites, False), '/apis/getWinersRest2': ('GET', h_winners, False),
    '/apis/getEstimationByComp': ('GET', h_estimation, False), '/apis/getSplitsRest': ('GET', h_splits, False),
    '/apis/getParticipant': ('GET', h_participant, False), '/apis/getParticipantAndCompRest': ('GET', h_participant_comp, False),
    '/apis/getEnrollmentByIdAndCompRest': ('GET', h_by_idd, False), '/apis/uploadVirtualResult': ('POST', h_virtual_result, False),
    '/results/insertResultRest': ('POST', h_self_result, False), '/apis/sendLocations': ('POST', h_locations, False),
    '/apis/getCommentBycompNum': ('GET', h_comments, False), '/apis/addComment': ('GET', h_add_comment, False),
    '/apis/getSelfieImages.php': ('GET', h_selfies, False), '/apis/inserSelfieImgRecord.php': ('GET', h_selfie_record, False),
    '/apis/deleteSelfieImages.php': ('GET', h_selfie_delete, False), '/uploadImage.php': ('POST', h_selfie_upload, False),
    '/uploadImageRest.php': ('POST', h_profile_upload, False), '/push/pushRegister.php': ('GET', h_push_register, False),
    '/push/pushTokenUpdated.php': ('GET', h_push_update, False), '/push/pushAddFavorite.php': ('GET', h_push_fav, False),
    '/push/pushDeleteFavorite.php': ('GET', h_push_fav, False), '/api-token-auth': ('POST', h_token, False),
    '/sysemRegistration/getUserData': ('GET', h_user_data, True),
    '/sysemRegistration/updateUserDetailsRest': ('POST', h_user_update, True),
    '/sysemRegistration/addSecondNameRest': ('POST', h_second_name, True),
    '/sysemRegistration/addRegularUser': ('POST', h_register, False),
    '/sysemRegistration/getIddImageVersionRest': ('GET', h_idd_version, False),
    '/sysemRegistration/updateIddVersionRest': ('PUT', h_idd_version_up, True),
    '/apis/getAgudaTriRest': ('GET', h_clubs, False), '/apis/getMySportahimRest': ('GET', h_club_members, True),
    '/ticket/getEnrollmentAndCompRest': ('GET', h_history, False),
    '/apis/addOrderImagesRest': ('POST', h_order, False), '/payments/chargeImg': ('POST', h_charge, False),
}
PAGES = ('/results/', '/policy_goldfish.html', '/club/', '/content/', '/personal/', '/maps.php', '/registration/')

def auth(R):
    m = re.fullmatch(r'Token (\S+)', R.headers.get('Authorization', ''))
    name = K['tokens'].get(m[1]) if m else None
    if name not in K['users']:
        raise Err(401, {'detail': 'Invalid token.' if m else 'Authentication credentials were not provided.'})
    return K['users'][name]

def control(R):
    cmd = R.path[len('/__control/'):].strip('/')
    if cmd == 'reset':
        reset()
    elif cmd == 'fail':
        if not R.q.get('path', '').startswith('/'):
            raise Err(400, 'path=/prefix required')
        K['fail'].append(R.q['path'])
    elif cmd == 'charge':
        K['chargeAccept'] = R.q.get('accept') == '1'
    elif cmd == 'log':
        return K['log']
    elif cmd == 'state':
        return {k: v for k, v in K.items() if k not in ('log', 'uploads', 'users')} | {
            'uploads': {k: len(v) for k, v in K['uploads'].items()},
            'users': {n: {k: v for k, v in u.items() if k != 'password'} for n, u in K['users'].items()}}
    else:
        raise Err(404, 'unknown control command')
    return 'ok'

def dispatch(R):
    """-> (status, body bytes, content type)"""
    if R.path.startswith('/__control/'):
        return control(R)
    K['log'].append({'method': R.method, 'host': R.host, 'path': R.path, 'query': R.query, 'body': R.body_text,
                     'auth': R.headers.get('Authorization', '')})
    if any(R.path.startswith(f) for f in K['fail']):
        return 500, 'stand-in: forced failure'
    route = ROUTES.get(R.path.rstrip('/'))
    if route:
        method, fn, needs_auth = route
        if R.method != method:
            raise Err(405, {'detail': 'Method "%s" not allowed.' % R.method})
        if needs_auth:
            R.user = auth(R)
        return fn(R)
    ext = R.path.rsplit('.', 1)[-1].lower()
    if ext in ('png', 'jpg', 'jpeg'):
        return image(R.path)
    if ext == 'mp4':
        return 200, b'\0\0\0\x18ftypmp42\0\0\0\0mp42isom', 'video/mp4'
    if R.path.startswith(PAGES):
        return 200, ('<!doctype html><html><head><meta charset="utf-8"><title>Goldfish</title></head>'
                     '<body><h1>Goldfish stand-in page</h1><p>%s</p></body></html>' % R.path), 'text/html; charset=utf-8'
    raise Err(404, {'detail': 'Not found.'})

# ---------------------------------------------------------------- HTTP plumbing
class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 60

    def log_message(self, *a):
        pass

    def do_any(self):
        raw = self.path.encode('latin-1').decode('utf-8', 'replace')   # raw UTF-8 in the request line
        u = urlsplit(raw)
        self.method, self.query = self.command, u.query
        self.path = u.path or '/'
        self.host = (self.headers.get('Host') or '').split(':')[0].lower()
        if 'chunked' in self.headers.get('Transfer-Encoding', ''):
            body = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0], 16)
                body += self.rfile.read(size)
                self.rfile.readline()
                if not size:
                    break
        else:
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        ctype = self.headers.get('Content-Type', '')
        self.f, self.files, self.json, self.user = {}, {}, {}, None
        if ctype.startswith('multipart/'):
            msg = email.message_from_bytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
            for prt in msg.walk():
                name = prt.get_param('name', header='content-disposition')
                if name:
                    (self.files if prt.get_filename() else self.f)[name] = prt.get_payload(decode=True) or b''
            self.body_text = '[multipart: %s]' % ', '.join('%s=%d bytes' % (k, len(v)) for k, v in self.files.items())
        else:
            self.body_text = body.decode('utf-8', 'replace')
            if 'json' in ctype:
                try:
                    self.json = json.loads(self.body_text)
                except ValueError:
                    pass
            elif body:
                self.f = {k: v[0] for k, v in parse_qs(self.body_text, keep_blank_values=True).items()}
        with LOCK:
            try:
                res = dispatch(self)
            except Err as e:
                res = (e.status, e.body)
            except Exception as e:   # a bug here must not look like a network failure to the app
                res = (500, {'error': repr(e)})
        status, payload, ctype = (res + (None,))[:3] if isinstance(res, tuple) else (200, res, None)
        if isinstance(payload, (dict, list)):
            payload, ctype = json.dumps(payload, ensure_ascii=False).encode(), 'application/json; charset=utf-8'
        elif isinstance(payload, str):
            payload, ctype = payload.encode(), ctype or 'text/plain; charset=utf-8'
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(payload)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = do_any

class Server(socketserver.ThreadingMixIn, http.server.HTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    request_queue_size = 128
    tls = None

    def finish_request(self, request, client_address):    # TLS handshake in the worker thread
        if not self.tls:
            return super().finish_request(request, client_address)
        request.settimeout(30)
        request = self.tls.wrap_socket(request, server_side=True)
        try:
            self.RequestHandlerClass(request, client_address, self)
        finally:
            request.close()

    def handle_error(self, request, client_address):
        pass

def serve(out):
    prepare(out)
    reset()
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(out, 'cert.pem'), os.path.join(out, 'key.pem'))
    servers = [Server((ADDRESS, 80), Handler), Server((ADDRESS, 443), Handler)]
    servers[1].tls = tls
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    pid_file = os.path.join(out, 'server.pid')
    with open(pid_file, 'w') as f:
        f.write('%d\n' % os.getpid())
    stop = threading.Event()
    for sig in (signal.SIGTERM, signal.SIGINT):
        signal.signal(sig, lambda *a: stop.set())
    print('goldfish stand-in ready: http://%s:80 https://%s:443 pid %d' % (ADDRESS, ADDRESS, os.getpid()), flush=True)
    while not stop.wait(1):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()
    if os.path.exists(pid_file):
        os.remove(pid_file)

if __name__ == '__main__':
    args = sys.argv[1:]
    if len(args) == 2 and args[0] in ('prepare', 'serve'):
        prepare(args[1]) if args[0] == 'prepare' else serve(args[1])
    elif len(args) == 1 and not args[0].startswith('-'):
        serve(args[0])
    else:
        sys.exit('usage: server.py prepare|serve <outdir>')
