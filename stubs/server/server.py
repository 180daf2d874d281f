#!/usr/bin/env python3
"""
Replacement server for the app's web services (news, merchants, ETA, registrations, push
registrations, the competition, the catalogue data update, images and PDFs). It is not the real
service: it does the same work from the data files beside it, on 127.0.0.1 ports 80 and 443 (a
stub certificate for the app's hosts). What it is sent is kept under the store folder.

Usage: python3 server.py [store folder]   (default: target/stub-server under the project)
"""
import base64, email.parser, email.policy, io, json, math, os, re, ssl, sys, threading, uuid, zipfile
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
STORE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "..", "..", "target", "stub-server"))
ETA_USER, ETA_PASSWORD = "YOUR_ETA_USERNAME", "YOUR_ETA_PASSWORD"
CATALOGUE_FILES = ["groups_data.json", "products_data.json", "items_data.json", "components_data.json", "price_ranges.json"]
LOCK = threading.Lock()


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def distance_km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(a))


def location(q):
    """The point a query asks about: its lat and lon, or its suburb (by name and postcode, else by
    postcode alone); None when the suburb is unknown."""
    if "lat" in q and "lon" in q:
        return float(q["lat"]), float(q["lon"])
    postcode, name = q.get("postcode", ""), q.get("suburb", "").lower()
    matches = [s for s in load("suburbs.json") if s["Postcode"] == postcode]
    matches.sort(key=lambda s: s["Name"].lower() != name)
    return (matches[0]["Latitude"], matches[0]["Longitude"]) if matches else None


def merchants_near(lat, lon, limit=5, within_km=100):
    """The merchants nearest to a point, nearest first, each with its distance in km."""
    merchants = []
    for m in load("merchants.json"):
        m = dict(m)
        m["Distance"] = round(distance_km(lat, lon, m["Latitude"], m["Longitude"]), 1)
        merchants.append(m)
    merchants.sort(key=lambda m: m["Distance"])
    return [m for m in merchants if m["Distance"] <= within_km][:limit]


def eta_parts(account, codes, quantities):
    """One part per code that the merchant's stock knows: in stock for the quantity, tomorrow;
    short, in five days; none left, in three weeks."""
    stock = load("stock.json").get(account, {})
    parts = []
    for code, qty in zip(codes, quantities):
        if code not in stock:
            continue
        have = stock[code]
        days = 1 if have >= qty else (5 if have > 0 else 21)
        parts.append({"ITNO": code, "CODZ": (date.today() + timedelta(days=days)).strftime("%Y%m%d")})
    return parts


def store(kind, record):
    with LOCK:
        os.makedirs(STORE, exist_ok=True)
        with open(os.path.join(STORE, kind + ".jsonl"), "a", encoding="utf-8") as f:
            f.write(json.dumps(record) + "\n")


def stored(kind):
    path = os.path.join(STORE, kind + ".jsonl")
    if not os.path.exists(path):
        return []
    with open(path, encoding="utf-8") as f:
        return [json.loads(line) for line in f if line.strip()]


def missing(form, names):
    return [n for n in names if not form.get(n, "").strip()]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("stub-server: %s %s\n" % (self.headers.get("Host", ""), fmt % args))

    def answer(self, status, body, content_type="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def path_parts(self):
        return [unquote(p) for p in re.sub("/+", "/", self.path.split("?")[0]).strip("/").split("/")]

    def do_GET(self):
        parts = self.path_parts()
        if parts[-1] == "news_data_v6.1.json":
            return self.answer(200, load("news.json"))
        if parts[:3] == ["api", "merchants", "get_by_location"]:
            return self.merchants(dict(zip(parts[3::2], parts[4::2])))
        if parts[:3] == ["api", "pricelist", "get_eta"]:
            return self.eta(dict(zip(parts[3::2], parts[4::2])))
        if parts[-2:] == ["data", "version"]:
            with open(os.path.join(DATA, "catalogue", "version")) as f:
                return self.answer(200, f.read().strip().encode(), "text/plain")
        zip_name = re.fullmatch(r"data_(\d+)\.zip", parts[-1])
        if zip_name:
            return self.catalogue_zip(zip_name.group(1))
        path = os.path.join(DATA, "files", os.path.basename(parts[-1]))
        if parts[-1] and os.path.isfile(path):
            with open(path, "rb") as f:
                kind = {".pdf": "application/pdf", ".html": "text/html; charset=utf-8"}.get(os.path.splitext(path)[1], "image/png")
                return self.answer(200, f.read(), kind)
        self.answer(404, {"ErrorMessage": "Not found"})

    def merchants(self, q):
        where = location(q)
        self.answer(200, merchants_near(*where) if where else [])

    def eta(self, q):
        auth = self.headers.get("Authorization", "")
        expected = "Basic " + base64.b64encode(("%s:%s" % (ETA_USER, ETA_PASSWORD)).encode()).decode()
        if auth != expected:
            return self.answer(401, {"ErrorMessage": "Unauthorised"})
        codes = q.get("product_code", "").split("|")
        quantities = [int(n) if n.isdigit() else 1 for n in q.get("qty", "").split("|")]
        if "merchant" in q:
            return self.answer(200, [{"merchant": q["merchant"], "part": eta_parts(q["merchant"], codes, quantities)}])
        where = location(q)
        headers = []
        for m in merchants_near(*where) if where else []:
            headers.append({"merchant": m["Account"], "suburb": "%s %s" % (m["Name"], m["Name2"]),
                            "postcode": m["Postcode"], "part": eta_parts(m["Account"], codes, quantities)})
        self.answer(200, headers)

    def catalogue_zip(self, version):
        with open(os.path.join(DATA, "catalogue", "version")) as f:
            if f.read().strip() != version:
                return self.answer(404, {"ErrorMessage": "No such version"})
        buffer = io.BytesIO()
        with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as z:
            for name in CATALOGUE_FILES:
                z.write(os.path.join(DATA, "catalogue", name), name)
        self.answer(200, buffer.getvalue(), "application/zip")

    def read_form(self):
        """The posted fields, and the uploaded file as (name, bytes) or None."""
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        content_type = self.headers.get("Content-Type", "")
        if content_type.startswith("multipart/form-data"):
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
            form, upload = {}, None
            for part in message.iter_parts():
                name = part.get_param("name", header="content-disposition")
                if part.get_filename():
                    upload = (part.get_filename(), part.get_payload(decode=True))
                else:
                    form[name] = part.get_payload(decode=True).decode("utf-8")
            return form, upload
        return {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}, None

    def do_POST(self):
        form, upload = self.read_form()
        page = self.path_parts()[-1]
        if page == "Register.ashx":
            lacking = missing(form, ["Email", "Mobile", "Postcode"])
            if not lacking:
                store("registrations", form)
            return self.answer(200, {"ErrorMessage": "Missing " + ", ".join(lacking) if lacking else ""})
        if page == "push.ashx":
            if missing(form, ["T"]):
                return self.answer(200, {"ErrorMessage": "Missing T"})
            store("push_registrations", form)
            return self.answer(200, {"ErrorMessage": ""})
        if page == "BobbleHeadRegister.ashx":
            lacking = missing(form, ["FIRST_NAME", "LAST_NAME", "EMAIL", "MOBILE"])
            if lacking:
                return self.answer(200, {"EmailUID": "", "ErrorMessage": "Missing " + ", ".join(lacking)})
            known = [e for e in stored("entrants") if e["EMAIL"].lower() == form["EMAIL"].lower()]
            uid = known[0]["EmailUID"] if known else uuid.uuid4().hex
            if not known:
                store("entrants", dict(form, EmailUID=uid))
            return self.answer(200, {"EmailUID": uid, "ErrorMessage": ""})
        uid = form.get("EMAIL_UID", "")
        if page in ("BobbleHeadImageUpload.ashx", "BobbleHeadPlaceOrder.ashx"):
            if not any(e["EmailUID"] == uid for e in stored("entrants")):
                return self.answer(200, {"EmailUID": "", "ErrorMessage": "Unknown entrant"})
        if page == "BobbleHeadImageUpload.ashx":
            if upload is None or not upload[1]:
                return self.answer(200, {"EmailUID": uid, "ErrorMessage": "No image received"})
            os.makedirs(os.path.join(STORE, "images"), exist_ok=True)
            name = "%s_%s_%s" % (uid, form.get("IMAGE_TYPE", "IMAGE"), os.path.basename(upload[0]))
            with open(os.path.join(STORE, "images", name), "wb") as f:
                f.write(upload[1])
            store("images", {"EmailUID": uid, "IMAGE_TYPE": form.get("IMAGE_TYPE"), "file": name})
            return self.answer(200, {"EmailUID": uid, "ErrorMessage": ""})
        if page == "BobbleHeadPlaceOrder.ashx":
            lacking = missing(form, ["EYES", "HAIR", "SKIN", "ADDRESS_1", "SUBURB", "POST_CODE"])
            if lacking:
                return self.answer(200, {"EmailUID": uid, "ErrorMessage": "Missing " + ", ".join(lacking)})
            store("orders", form)
            return self.answer(200, {"EmailUID": uid, "ErrorMessage": ""})
        self.answer(404, {"ErrorMessage": "Not found"})


def serve(server):
    server.serve_forever()


if __name__ == "__main__":
    plain = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    secure = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "stub.pem"))
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    threading.Thread(target=serve, args=(secure,), daemon=True).start()
    print("stub-server: listening on 127.0.0.1:80 and :443, storing under " + STORE, flush=True)
    serve(plain)
