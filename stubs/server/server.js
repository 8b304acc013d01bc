// Stand-in for the app's servers, all on one https port: the REST API (www.learnhub.example,
// /api/v1/... and the multipart base /socket/api/v1/...), Socket.IO (www.chat-host.example, path
// /socket/socket.io, namespaces /system /chat /chatroom), the picture and file hosts (/media/...
// on every host) and the SMS gateway (api.textlocal.in /send/, which prints each text). State is
// kept in memory, seeded from seed.json; start it with run.sh (it makes the cert and trust store).
'use strict';
const fs = require('fs'), path = require('path'), https = require('https'), crypto = require('crypto'), zlib = require('zlib');

const RUN = path.join(__dirname, 'run'), MEDIA = path.join(RUN, 'media');
const PORT = Number(process.env.PORT || 443);
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const { users, friendships, categories, rooms, messages } = seed;   // messages: direct (to) or room (chat_room_id)
let nextUserId = Math.max(0, ...users.map(u => u.id)) + 1;
let nextRoomId = Math.max(0, ...rooms.map(r => r.id)) + 1;
let nextMsgId = Math.max(0, ...messages.map(m => m.id)) + 1;

const log = s => fs.writeSync(1, s + '\n');   // synchronous, so testers read it at once
const now = () => new Date().toISOString();   // "2024-03-04T08:30:00.000Z", what AppPreferences.formatDate reads
const byId = id => users.find(u => u.id === Number(id));
const byToken = t => t && users.find(u => u.token === t);
const fullName = u => [u.first_name, u.middle_name, u.last_name].filter(Boolean).join(' ');
const areFriends = (a, b) => friendships.some(([x, y]) => (x === a && y === b) || (x === b && y === a));
const friendsOf = u => users.filter(o => o.id !== u.id && areFriends(u.id, o.id));
const isMember = (r, uid) => r.members.some(m => m.user_id === uid);
const canSee = (r, uid) => isMember(r, uid) || r.privacy === 'public';
const roomById = id => rooms.find(r => r.id === Number(id));
const between = (a, b) => m => m.to !== undefined && ((m.from === a && m.to === b) || (m.from === b && m.to === a));
const newestFirst = (x, y) => y.id - x.id;

// ---- JSON views: the keys the app's Gson models read ----
const userObj = u => ({ id: u.id, first_name: u.first_name, middle_name: u.middle_name || null, last_name: u.last_name,
    full_name: fullName(u), username: u.email, email: u.email, avatar: u.avatar, user_type: u.user_type,
    created_at: u.created_at, updated_at: u.updated_at || u.created_at });
const directMsg = m => ({ id: m.id, message: m.message, from_user_id: m.from, to_user_id: m.to, created_at: m.created_at });
const roomMsg = m => ({ id: m.id, message: m.message, chat_room_id: m.chat_room_id, user_id: m.user_id,
    from_user: userObj(byId(m.user_id)), created_at: m.created_at });
const lastOf = list => list.sort(newestFirst)[0] || null;
const contact = (u, me) => {
    const last = lastOf(messages.filter(between(me.id, u.id)));
    return Object.assign(userObj(u), { last_message: last && directMsg(last) });
};
const roomObj = r => {
    const last = lastOf(messages.filter(m => m.chat_room_id === r.id));
    return { id: r.id, name: r.name, slug: r.slug, avatar: r.avatar, privacy: r.privacy, location: r.location,
        organization: r.organization, category: r.category, user_id: r.owner, owner_name: fullName(byId(r.owner)),
        created_at: r.created_at, last_message: last && roomMsg(last),
        member_list: r.members.map(m => Object.assign(userObj(byId(m.user_id)), { chat_room_user: {
            user_id: m.user_id, chat_room_id: r.id, is_admin: m.is_admin ? 1 : 0, is_approved: 1, is_blocked: 0 } })) };
};
const loginData = u => ({ user_id: String(u.id), token: u.token, global_token: u.token, first_name: u.first_name,
    middle_name: u.middle_name || null, last_name: u.last_name, email: u.email, mobile: u.mobile,
    user_type: u.user_type, gender: u.gender, dob: u.dob, dp_url: u.avatar });
const friendData = u => ({ user_id: String(u.id), first_name: u.first_name, last_name: u.last_name, email: u.email,
    user_type: u.user_type, dp_url: u.avatar });
const profileData = u => ({ id: u.id, first_name: u.first_name, last_name: u.last_name, email: u.email, mobile: u.mobile,
    gender: u.gender, dob: u.dob, user_type: u.user_type, website: u.website || '', avatar_url: u.avatar,
    workplaces: (u.workplaces || []).map(company => ({ workplace_data: { company } })),
    educations: { colleges: (u.colleges || []).map(name => ({ college_data: { name } })),
        high_schools: (u.high_schools || []).map(name => ({ school_data: { name } })) } });

// ---- placeholder pictures: one solid 64x64 PNG per seeded avatar that is not on disk ----
function png(rgb) {
    const w = 64, row = Buffer.alloc(1 + w * 3);
    for (let i = 0; i < w * 3; i++) row[1 + i] = rgb[i % 3];
    const chunk = (type, data) => {
        const td = Buffer.concat([Buffer.from(type), data]), len = Buffer.alloc(4), crc = Buffer.alloc(4);
        len.writeUInt32BE(data.length); crc.writeUInt32BE(zlib.crc32(td));
        return Buffer.concat([len, td, crc]);
    };
    const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(w, 4); ihdr[8] = 8; ihdr[9] = 2;
    return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
        chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(w).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
const DEFAULT_AVATAR = 'media/avatars/default.png';
for (const [p, rgb] of [...users.map(u => [u.avatar, u.user_type === 'Tutor' ? [46, 160, 90] : [40, 110, 200]]),
    ...rooms.map(r => [r.avatar, [230, 140, 30]]), [DEFAULT_AVATAR, [150, 150, 150]]]) {
    const file = path.join(RUN, p);
    if (p && !fs.existsSync(file)) { fs.mkdirSync(path.dirname(file), { recursive: true }); fs.writeFileSync(file, png(rgb)); }
}
fs.mkdirSync(path.join(MEDIA, 'chats'), { recursive: true });

// ---- REST ----
const send = (res, code, body) => { res.writeHead(code, { 'Content-Type': 'application/json' }); res.end(JSON.stringify(body)); };
const validPassword = p => typeof p === 'string' && p.length >= 6 && p.length <= 12 && /[A-Za-z]/.test(p) && /\d/.test(p);

function register(req, res, b) {
    const errors = {};
    for (const k of ['first_name', 'last_name', 'email', 'mobile', 'password']) if (!b[k]) errors[k] = 'This field is required.';
    if (b.email && users.some(u => u.email.toLowerCase() === String(b.email).toLowerCase())) errors.email = 'A user with this email already exists.';
    if (b.mobile && users.some(u => u.mobile === String(b.mobile))) errors.mobile = 'A user with this mobile number already exists.';
    if (Object.keys(errors).length) return send(res, 400, { errors });
    const u = { id: nextUserId++, first_name: b.first_name, last_name: b.last_name, email: b.email, mobile: String(b.mobile),
        password: b.password, user_type: b.group === 'tutor' ? 'Tutor' : 'Student', gender: b.gender, dob: b.dob,
        avatar: DEFAULT_AVATAR, website: '', workplaces: [], colleges: [], high_schools: [], token: null, created_at: now() };
    users.push(u);
    log(`registered user ${u.id} ${u.email} (${u.user_type})`);
    send(res, 201, { status: true, message: 'Registered', data: friendData(u) });
}

function login(req, res, b) {
    const name = String(b.username || '').toLowerCase();
    const u = users.find(x => (x.email.toLowerCase() === name || x.mobile === name) && x.password === b.password);
    if (!u) return send(res, 401, { detail: 'Unable to log in with provided credentials.' });
    u.token = u.token || crypto.randomBytes(20).toString('hex');
    send(res, 200, { status: true, data: loginData(u) });
}

function resetPassword(req, res, b) {
    const u = users.find(x => x.mobile === String(b.mobile_no || ''));
    if (!u) return send(res, 400, { errors: { mobile: 'No account with this mobile number.' } });
    if (!validPassword(b.new_password)) return send(res, 400, { errors: { password: 'Password must combine letters and numbers.' } });
    u.password = b.new_password;
    log(`password reset for user ${u.id}`);
    send(res, 200, { status: true, message: 'Password changed' });
}

function multipartFile(req, body) {
    const m = /boundary=(?:"([^"]+)"|([^;\s]+))/.exec(req.headers['content-type'] || '');
    if (!m) return null;
    const sep = Buffer.from('--' + (m[1] || m[2]));
    for (let at = body.indexOf(sep); at >= 0;) {
        const next = body.indexOf(sep, at + sep.length);
        if (next < 0) break;
        const part = body.slice(at + sep.length + 2, next - 2), headEnd = part.indexOf('\r\n\r\n');
        const name = /filename="([^"]*)"/i.exec(part.slice(0, headEnd).toString());
        if (name) return { name: name[1], data: part.slice(headEnd + 4) };
        at = next;
    }
    return null;
}

function upload(req, res, b, me, raw) {
    const f = multipartFile(req, raw);
    if (!f) return send(res, 400, { status: false, error: 'No file' });
    const name = `${Date.now()}_${me.id}_${path.basename(f.name).replace(/[^\w.-]/g, '_') || 'file'}`;
    fs.writeFileSync(path.join(MEDIA, 'chats', name), f.data);
    log(`upload by user ${me.id}: /media/chats/${name} (${f.data.length} bytes)`);
    send(res, 200, { status: true, data: ['/media/chats/' + name] });
}

function deleteChat(req, res, b, me) {
    const drop = pred => { const before = messages.length;
        for (let i = messages.length - 1; i >= 0; i--) if (pred(messages[i])) messages.splice(i, 1);
        return before - messages.length; };
    let n;
    if (b.chat_type === 'chatroom') {
        const r = roomById(b.chat_room_id), admin = r && r.members.some(m => m.user_id === me.id && m.is_admin);
        n = !r || !isMember(r, me.id) ? 0 : b.id
            ? drop(m => m.id === Number(b.id) && m.chat_room_id === r.id && (m.user_id === me.id || admin))
            : drop(m => m.chat_room_id === r.id);
    } else {
        n = b.id ? drop(m => m.id === Number(b.id) && m.to !== undefined && (m.from === me.id || m.to === me.id))
            : drop(between(me.id, Number(b.user_id)));
    }
    log(`delete by user ${me.id} ${JSON.stringify(b)}: ${n} message(s)`);
    send(res, 200, { status: n > 0, message: n > 0 ? 'Deleted' : 'Nothing to delete' });
}

function sms(req, res) {
    const q = {};
    for (const kv of (req.url.split('?')[1] || '').split('&')) {
        const i = kv.indexOf('='), k = i < 0 ? kv : kv.slice(0, i), v = i < 0 ? '' : kv.slice(i + 1);
        try { q[k] = decodeURIComponent(v); } catch (e) { q[k] = v; }
    }
    // like a gateway, it refuses what is not an Indian mobile number (10 digits from 6 to 9, or 91 before them)
    if (!/^(91)?[6-9]\d{9}$/.test(q.numbers || '')) return send(res, 200, { errors: [{ code: 51, message: 'No valid numbers specified' }], status: 'failure' });
    log(`SMS to ${q.numbers}: ${q.message}`);
    send(res, 200, { balance: 999, batch_id: crypto.randomInt(1e9), cost: 1, num_messages: 1,
        message: { num_parts: 1, sender: q.sender, content: q.message },
        receipt_url: '', custom: '', messages: [{ id: crypto.randomInt(1e9), recipient: Number(q.numbers) || q.numbers }], status: 'success' });
}

const routes = {   // paths without trailing slash; "auth" ones need "Authorization: Token <token>"
    'POST /api/v1/user/register': [register],
    'POST /api/v1/auth/token': [login],
    'POST /api/v1/password/reset': [resetPassword],
    'POST /api/v1/friends': [(req, res, b, me) => send(res, 200, { status: true, data: friendsOf(me).map(friendData) }), 'auth'],
    'GET /api/v1/user/profile': [(req, res, b, me) => send(res, 200, { status: true, data: profileData(me) }), 'auth'],
    'POST /api/v1/logout': [(req, res, b, me) => { me.token = null; send(res, 200, { status: true, message: 'Logged out' }); }, 'auth'],
    'GET /api/v1/chat/room/categories': [(req, res) => send(res, 200, { status: true, data: categories }), 'auth'],
    'POST /api/v1/chat/upload': [upload, 'auth'],
    'POST /api/v1/chat/delete': [deleteChat, 'auth'],
    'POST /send': [sms],
};
const TYPES = { '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.gif': 'image/gif', '.mp4': 'video/mp4', '.pdf': 'application/pdf' };

function handle(req, res, raw) {
    // "https://www.app-host.example/" + "/media/chats/x.jpg" gives "//media/...": collapse slashes
    let p = req.url.split('?')[0].replace(/\/+/g, '/').replace(/^\/socket(?=\/api\/)/, '');
    res.on('finish', () => log(`${req.method} ${req.headers.host || ''}${req.url} -> ${res.statusCode}`));
    if ((req.method === 'GET' || req.method === 'HEAD') && p.startsWith('/media/')) {
        const file = path.resolve(RUN, '.' + decodeURIComponent(p));
        if (!file.startsWith(MEDIA + path.sep) || !fs.existsSync(file) || !fs.statSync(file).isFile()) return send(res, 404, { detail: 'Not found.' });
        res.writeHead(200, { 'Content-Type': TYPES[path.extname(file).toLowerCase()] || 'application/octet-stream' });
        return res.end(req.method === 'HEAD' ? undefined : fs.readFileSync(file));
    }
    const route = routes[`${req.method} ${p.replace(/\/$/, '')}`];
    if (!route) return send(res, 404, { detail: 'Not found.' });
    let body = {};
    if (!/multipart/.test(req.headers['content-type'] || '')) try { body = JSON.parse(raw.toString() || '{}') || {}; } catch (e) { body = {}; }
    let me = null;
    if (route[1] === 'auth') {
        const m = /^Token (\S+)$/.exec(req.headers.authorization || '');
        me = m && byToken(m[1]);
        if (!me) return send(res, 401, { detail: m ? 'Invalid token.' : 'Authentication credentials were not provided.' });
    }
    route[0](req, res, body, me, raw);
}

const server = https.createServer({ key: fs.readFileSync(path.join(RUN, 'key.pem')), cert: fs.readFileSync(path.join(RUN, 'cert.pem')) },
    (req, res) => { const parts = []; req.on('data', d => parts.push(d)); req.on('end', () => {
        try { handle(req, res, Buffer.concat(parts)); } catch (e) { log(e.stack); send(res, 500, { detail: 'Server error' }); } }); });

// ---- Socket.IO ----
const io = require('socket.io')(server, { path: '/socket/socket.io', serveClient: false });
const toUsers = (ns, ids, ev, data) => { let t = io.of(ns); for (const id of new Set(ids)) t = t.to('u' + id); if (ids.length) t.emit(ev, data); };
const reply = (ack, data) => { if (typeof ack === 'function') ack(data); };
const num = v => Number(v) || 0;

function namespace(name, handlers) {
    const ns = io.of(name);
    ns.use((socket, next) => {
        const me = byToken(socket.handshake.query.token);
        if (!me) { log(`socket ${name}: bad token ${socket.handshake.query.token}`); return next(new Error('Invalid token')); }
        socket.me = me; next();
    });
    ns.on('connection', socket => {
        socket.join('u' + socket.me.id);
        log(`socket ${name}: user ${socket.me.id} connected`);
        for (const [ev, fn] of Object.entries(handlers)) socket.on(ev, (data, ack) => {
            log(`socket ${name} ${ev} from user ${socket.me.id}: ${JSON.stringify(data)}`);
            try { fn(socket.me, (data && typeof data === 'object') ? data : {}, ack, socket); } catch (e) { log(e.stack); }
        });
    });
}

namespace('/system', {
    init(me, d, ack) {
        const peers = new Set(friendsOf(me).map(u => u.id));
        for (const m of messages) if (m.to !== undefined && (m.from === me.id || m.to === me.id)) peers.add(m.from === me.id ? m.to : m.from);
        peers.delete(me.id);
        reply(ack, { status: true, users: [...peers].map(byId).filter(Boolean).map(u => contact(u, me)),
            rooms: rooms.filter(r => canSee(r, me.id)).map(roomObj), me: userObj(me) });
    },
    join() {},   // routing is by the token's user id already
    get_user(me, d, ack) {
        const u = byId(d.user_id);
        reply(ack, u ? { status: true, user: userObj(u) } : { status: false, error: 'No such user' });
    },
    add_chat_room(me, d, ack) {
        const privacy = String(d.privacy || '').toLowerCase();
        if (!d.name || !['public', 'private', 'closed'].includes(privacy)) return reply(ack, { status: false, error: 'Name and privacy are required' });
        const ids = [...new Set((d.user_ids || []).map(Number))].filter(id => id !== me.id && byId(id));
        let slug = String(d.name).toLowerCase().replace(/[^a-z0-9]+/g, '-').replace(/^-|-$/g, '') || 'room';
        if (rooms.some(r => r.slug === slug)) slug += '-' + nextRoomId;
        const r = { id: nextRoomId++, name: d.name, slug, privacy, category: num(d.chat_category), organization: d.organization || '',
            location: d.location || '', avatar: DEFAULT_AVATAR, owner: me.id, created_at: now(),
            members: [{ user_id: me.id, is_admin: 1 }, ...ids.map(id => ({ user_id: id, is_admin: 0 }))] };
        rooms.push(r);
        reply(ack, { status: true, room: roomObj(r) });
        toUsers('/system', ids, 'push_notification', { data: { type: 'added_you_to_chatroom', room: roomObj(r),
            message: `${fullName(me)} added you to ${r.name}` } });
    },
    leave_chat_room(me, d, ack) {
        const r = roomById(d.chat_room_id);
        if (!r || !isMember(r, me.id)) return reply(ack, { status: false, error: 'Not a member of this room' });
        const notify = r.members.map(m => m.user_id);
        r.members = r.members.filter(m => m.user_id !== me.id);
        reply(ack, { status: true, chat_room_id: r.id });
        toUsers('/chatroom', notify, 'member_left', { chat_room_id: r.id, user_id: me.id });
    },
});

namespace('/chat', {
    send_user_message(me, d, ack) {
        const to = byId(d.to_user_id);
        if (!to || typeof d.message !== 'string') return reply(ack, { status: false, error: 'Bad message' });
        const m = { id: nextMsgId++, from: me.id, to: to.id, message: d.message, created_at: now() };
        messages.push(m);
        const out = Object.assign(directMsg(m), { extra_data: d.extra_data === undefined ? null : d.extra_data });
        reply(ack, { status: true, data: out });
        toUsers('/chat', [me.id, to.id], 'receive_message', out);
    },
    get_prev_message(me, d, ack, socket) {   // newest first, ids below last_message_id (0: from the newest)
        const before = num(d.last_message_id), off = num(d.offset);
        const list = messages.filter(between(me.id, num(d.user_id))).filter(m => !before || m.id < before).sort(newestFirst);
        socket.emit('receive_prev_message', list.slice(off, off + (num(d.limit) || 500)).map(directMsg));
    },
});

namespace('/chatroom', {
    send_chatroom_message(me, d, ack) {
        const r = roomById(d.chat_room_id);
        if (!r || !isMember(r, me.id) || typeof d.message !== 'string') return reply(ack, { status: false, error: 'Not a member of this room' });
        const m = { id: nextMsgId++, chat_room_id: r.id, user_id: me.id, message: d.message, created_at: now() };
        messages.push(m);
        const out = Object.assign(roomMsg(m), { extra_data: d.extra_data === undefined ? null : d.extra_data });
        reply(ack, { status: true, data: out });
        // to the other members only: the app stores every chatroom_receive_message, its own row exists already
        toUsers('/chatroom', r.members.map(x => x.user_id).filter(id => id !== me.id), 'chatroom_receive_message', out);
    },
    get_chatroom_prev_message(me, d, ack, socket) {
        const r = roomById(d.chat_room_id), before = num(d.last_message_id), off = num(d.offset);
        const list = !r || !canSee(r, me.id) ? [] : messages.filter(m => m.chat_room_id === r.id && (!before || m.id < before)).sort(newestFirst);
        socket.emit('receive_chatroom_prev_message', list.slice(off, off + (num(d.limit) || 500)).map(roomMsg));
    },
    get_detail(me, d, ack) {
        const r = rooms.find(x => x.slug === d.chat_room_slug);
        reply(ack, r && canSee(r, me.id) ? { status: true, room: roomObj(r) } : { status: false, error: 'No such room' });
    },
});

server.listen(PORT, '127.0.0.1', () => log(`stand-in server on https://127.0.0.1:${PORT} (${users.length} users, ${rooms.length} rooms)`));
