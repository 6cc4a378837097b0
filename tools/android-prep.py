#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run at generate-sources.

 1. unpack every AAR that maven-dependency-plugin copied to target/aar/{main,test}/;
 2. put each AAR's classes.jar (+ libs/*.jar) on the class path by extracting it into
    target/classes (main AARs) or target/test-classes (test-only AARs);
 3. merge the library manifests into the app manifest (a small subset of AGP's merger);
 4. run aapt (Debian's, v1) once over app + library res/ against framework-res.apk:
    R.java for the app package and, via --extra-packages, for every library package,
    plus the binary resource APK that Robolectric loads;
 5. generate ViewBinding classes for the app's layouts;
 6. write com/android/tools/test_config.properties for Robolectric;
 0. copy src/main/java to target/src-main, leaving out the --exclude paths (kotlin-maven-plugin
    has no per-file excludes; the pom lists the files kept out of the build).
"""
import argparse
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
A = "{%s}" % ANDROID
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", TOOLS)


def log(msg):
    print("[android-prep] " + msg, flush=True)


# ---------------------------------------------------------------- 1 + 2: AARs
def unpack_aars(aar_root, scope):
    src = os.path.join(aar_root, scope)
    out = []
    if not os.path.isdir(src):
        return out
    for name in sorted(os.listdir(src)):
        if not name.endswith(".aar"):
            continue
        aar = os.path.join(src, name)
        d = os.path.join(src, name[:-4])
        stamp = os.path.join(d, ".stamp")
        sig = "%d:%d" % (os.path.getsize(aar), os.path.getmtime(aar))
        if not (os.path.exists(stamp) and open(stamp).read() == sig):
            shutil.rmtree(d, ignore_errors=True)
            os.makedirs(d)
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            open(stamp, "w").write(sig)
        out.append(d)
    return out


SKIP_ENTRY = re.compile(r"^META-INF/(MANIFEST\.MF|[^/]*\.(SF|RSA|DSA|EC))$|^META-INF/versions/9/module-info\.class$")


def extract_classes(aar_dirs, dest):
    """Extract classes.jar and libs/*.jar of each AAR into dest (a Maven output directory)."""
    os.makedirs(dest, exist_ok=True)
    h = hashlib.sha1()
    jars = []
    for d in aar_dirs:
        for j in [os.path.join(d, "classes.jar")] + sorted(
                os.path.join(d, "libs", f) for f in (os.listdir(os.path.join(d, "libs"))
                                                     if os.path.isdir(os.path.join(d, "libs")) else [])
                if f.endswith(".jar")):
            if os.path.exists(j):
                jars.append(j)
                h.update(("%s:%d" % (j, os.path.getsize(j))).encode())
    stamp = os.path.join(dest, "META-INF", "aar-classes.stamp")
    if os.path.exists(stamp) and open(stamp).read() == h.hexdigest():
        return len(jars)
    services = {}
    for j in jars:
        with zipfile.ZipFile(j) as z:
            for e in z.infolist():
                if e.is_dir() or SKIP_ENTRY.match(e.filename):
                    continue
                if e.filename.startswith("META-INF/services/"):
                    services.setdefault(e.filename, []).append(z.read(e).decode("utf-8", "replace"))
                    continue
                z.extract(e, dest)
    for name, parts in services.items():  # concatenate service files instead of overwriting
        p = os.path.join(dest, name)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        open(p, "w").write("\n".join(x.strip() for x in parts) + "\n")
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    open(stamp, "w").write(h.hexdigest())
    return len(jars)


# ---------------------------------------------------------------- 3: manifests
def manifest_package(path):
    return ET.parse(path).getroot().get("package")


COMPONENTS = ("activity", "activity-alias", "service", "receiver", "provider", "meta-data", "uses-library")


def _abs_names(el, pkg):
    for e in el.iter():
        for k in (A + "name", A + "targetActivity"):
            v = e.get(k)
            if v and v.startswith(".") and e.tag in COMPONENTS + ("application",):
                e.set(k, pkg + v)


def _strip_tools(el):
    for e in el.iter():
        for k in [k for k in e.attrib if k.startswith("{%s}" % TOOLS)]:
            del e.attrib[k]


def merge_manifests(app_manifest, lib_manifests, out_path, app_pkg, min_sdk, target_sdk):
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    pkg = app_pkg or root.get("package")
    root.set("package", pkg)
    app = root.find("application")
    if app is None:
        app = ET.SubElement(root, "application")
    _abs_names(root, pkg)
    if root.find("uses-sdk") is None:
        us = ET.Element("uses-sdk")
        us.set(A + "minSdkVersion", str(min_sdk))
        us.set(A + "targetSdkVersion", str(target_sdk))
        root.insert(0, us)
    have = {(c.tag, c.get(A + "name")): c for c in app}
    perms = {p.get(A + "name") for p in root.findall("uses-permission")}
    for lm in lib_manifests:
        txt = open(lm, encoding="utf-8").read().replace("${applicationId}", pkg)
        lroot = ET.fromstring(txt)
        lpkg = lroot.get("package")
        _abs_names(lroot, lpkg)
        for p in lroot.findall("uses-permission"):
            n = p.get(A + "name")
            if n not in perms and p.get("{%s}node" % TOOLS) != "remove":
                perms.add(n)
                root.insert(1, p)
        lapp = lroot.find("application")
        if lapp is None:
            continue
        for c in list(lapp):
            if c.tag not in COMPONENTS or c.get("{%s}node" % TOOLS) == "remove":
                continue
            key = (c.tag, c.get(A + "name"))
            if key in have:  # same component declared again (e.g. androidx.startup's provider): merge children
                target = have[key]
                names = {(x.tag, x.get(A + "name")) for x in target}
                for x in c:
                    if (x.tag, x.get(A + "name")) not in names and x.get("{%s}node" % TOOLS) != "remove":
                        target.append(x)
                continue
            have[key] = c
            app.append(c)
    _strip_tools(root)
    os.makedirs(os.path.dirname(out_path), exist_ok=True)
    tree.write(out_path, encoding="utf-8", xml_declaration=True)
    return pkg


# ---------------------------------------------------------------- 4: aapt
# aapt v1 from Debian knows the framework attributes of API 29 (framework-res.apk).  Newer AARs use
# attributes added later (android:lStar is API 31).  Resources that only matter on newer releases
# live in -v30+ qualified folders: those folders are dropped, and in unqualified values the few
# newer android: attributes are removed from <declare-styleable>/<style> (see report).
PLACEHOLDER_ATTRS = set()
MISSING_R = []


def framework_attrs(framework_apk):

    out = subprocess.run(["aapt", "dump", "resources", framework_apk], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+):", out))


QUAL_V = re.compile(r"-v(\d+)(?:$|-)")


def filtered_res(res_dir, dest, known_attrs, max_api):
    """Copy res_dir to dest without qualifier folders above max_api and without android:X
    references that framework-res does not define. Returns dest."""
    removed = []
    if os.path.exists(dest):
        shutil.rmtree(dest)
    for sub in sorted(os.listdir(res_dir)):
        m = QUAL_V.search(sub)
        if m and int(m.group(1)) > max_api:
            removed.append(sub + "/")
            continue
        src = os.path.join(res_dir, sub)
        if not os.path.isdir(src):
            continue
        os.makedirs(os.path.join(dest, sub))
        for f in os.listdir(src):
            sp, dp = os.path.join(src, f), os.path.join(dest, sub, f)
            if f.endswith(".xml"):
                txt = open(sp, encoding="utf-8").read()
                new = fix_xml(txt, known_attrs, removed, sub + "/" + f)
                open(dp, "w", encoding="utf-8").write(new)
            else:
                shutil.copyfile(sp, dp)
    return removed


ANDROID_REF = re.compile(r"android:([A-Za-z0-9_]+)")


def fix_xml(txt, known, removed, where):
    # aapt2 syntax that aapt v1 rejects ("Found tag id where item is expected")
    if "<id " in txt:
        txt = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', txt)
        txt = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', txt)
    if "android:" not in txt:
        return txt
    # <attr name="android:lStar"/> inside <declare-styleable>: library code reads the field
    # R.styleable.<Styleable>_android_lStar, so the field must exist.  An app attribute named
    # "android_lStar" yields exactly that field name; nothing ever sets it, so hasValue() is false.
    def attr_decl(m):
        n = m.group(1)
        if n in known:
            return m.group(0)
        removed.append(f"{where}: <attr name=android:{n}> -> android_{n}")
        if n in PLACEHOLDER_ATTRS:
            return f'<attr name="android_{n}"/>'
        PLACEHOLDER_ATTRS.add(n)
        return (f'<attr name="android_{n}" '
                'format="reference|string|integer|boolean|color|float|dimension|fraction"/>')
    txt = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>', attr_decl, txt)
    # <item name="android:lStar">..</item> inside a style
    def item(m):
        n = m.group(1)
        if n in known:
            return m.group(0)
        removed.append(f"{where}: <item name=android:{n}>")
        return ""
    txt = re.sub(r'<item\s+name="android:([A-Za-z0-9_]+)"[^>]*?(?:/>|>.*?</item>)', item, txt, flags=re.S)
    # android:lStar="..." as an attribute in color/drawable/layout files
    def attr_use(m):
        n = m.group(1)
        if n in known or n in ("id",):
            return m.group(0)
        removed.append(f"{where}: android:{n}=")
        return ""
    txt = re.sub(r'\sandroid:([A-Za-z0-9_]+)="[^"]*"', attr_use, txt)
    return txt


def run_aapt(manifest, res_dirs, extra_pkgs, framework, gen_dir, apk, assets, min_sdk, target_sdk):
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-J", gen_dir, "-F", apk,
           "--min-sdk-version", str(min_sdk), "--target-sdk-version", str(target_sdk)]
    for r in res_dirs:
        cmd += ["-S", r]
    for a in assets:
        cmd += ["-A", a]
    if extra_pkgs:
        cmd += ["--extra-packages", ":".join(extra_pkgs)]
    os.makedirs(gen_dir, exist_ok=True)
    return subprocess.run(cmd, capture_output=True, text=True)


def aapt_until_clean(args, filtered_root, framework_api, fixes, rounds=20):
    """Run aapt; where it fails on a file in a library's -vNN folder with NN above the framework's
    API (e.g. drawable-v31 naming @android:dimen/system_app_widget_background_radius), drop that
    file and retry. Anything else is a real error."""
    for _ in range(rounds):
        r = run_aapt(*args)
        if r.returncode == 0:
            return
        out = r.stdout + r.stderr
        bad = set()
        for path in re.findall(r"^(/\S+?\.xml):\d+: error", out, re.M):
            folder = os.path.basename(os.path.dirname(path))
            m = QUAL_V.search(folder)
            if path.startswith(filtered_root) and m and int(m.group(1)) > framework_api and os.path.exists(path):
                bad.add(path)
        if not bad:
            sys.stderr.write(out[-8000:])
            sys.exit("aapt failed (%d)" % r.returncode)
        for path in sorted(bad):
            os.remove(path)
            rel = os.path.relpath(path, filtered_root)
            fixes.append(rel.split(os.sep, 1)[0] + ": dropped " + rel.split(os.sep, 1)[1] + " (newer than API %d)" % framework_api)
    sys.exit("aapt: still failing after %d rounds" % rounds)


# ---------------------------------------------------------------- 4b: library R classes
def parse_r_java(path):
    """{type: {name: java_initializer}} from aapt's R.java (ints and int[] styleables)."""
    txt = re.sub(r"/\*.*?\*/", "", open(path, encoding="utf-8").read(), flags=re.S)
    table = {}
    for m in re.finditer(r"public static final class (\w+)\s*\{(.*?)\n    \}", txt, re.S):
        body = m.group(2)
        fields = {}
        for f in re.finditer(r"public static (?:final )?int(\[\])?\s+(\w+)\s*=\s*(\{[^}]*\}|[^;]+);", body):
            fields[f.group(2)] = ("[]" if f.group(1) else "", " ".join(f.group(3).split()))
        table[m.group(1)] = fields
    return table


def write_library_r(table, pkg, symbols, gen_dir):
    """R.java for a library package holding only the symbols of its R.txt (values from the app's R),
    instead of aapt --extra-packages' full copy for every package (2M lines for ~130 packages)."""
    by_type, missing = {}, 0
    for typ, name in sorted(symbols):
        by_type.setdefault(typ, []).append(name)
    lines = [f"package {pkg};", "", "/** Generated by tools/android-prep.py from the app R and this library's R.txt. */",
             "public final class R {", "    private R() {}"]
    for typ, names in sorted(by_type.items()):
        lines.append(f"    public static final class {typ} {{")
        lines.append(f"        private {typ}() {{}}")
        for n in names:
            arr, val = table.get(typ, {}).get(n, (None, None))
            if val is None:  # resource dropped for aapt v1 (e.g. only in values-v31): keep the field
                missing += 1
                MISSING_R.append(f"{pkg}.R.{typ}.{n}")
                arr, val = ("[]", "{}") if typ == "styleable" and not re.search(r"_\w", n) else ("", "0")
            lines.append(f"        public static final int{arr} {n} = {val};")
        lines.append("    }")
    lines.append("}")
    out = os.path.join(gen_dir, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w").write("\n".join(lines) + "\n")
    return missing


def read_r_txt(path):
    syms = set()
    if os.path.exists(path):
        for line in open(path, encoding="utf-8"):
            p = line.split()
            if len(p) >= 3:
                syms.add((p[1], p[2]))
    return syms


# ---------------------------------------------------------------- 5: ViewBinding
VIEW_PKGS = {"View": "android.view", "ViewGroup": "android.view", "ViewStub": "android.view",
             "SurfaceView": "android.view", "TextureView": "android.view", "WebView": "android.webkit"}


def camel(s, upper=False):
    parts = [p for p in re.split(r"[_\W]+", s) if p]
    out = "".join(p[:1].upper() + p[1:] for p in parts)
    return out if upper else out[:1].lower() + out[1:]


def view_type(tag, el):
    if tag == "view":
        tag = el.get("class", "android.view.View")
    if tag in ("merge", "include", "fragment", "requestFocus", "tag"):
        return None
    if "." in tag:
        return tag
    return VIEW_PKGS.get(tag, "android.widget") + "." + tag


def gen_viewbinding(res_dir, pkg, gen_dir):
    layouts = {}
    for sub in sorted(os.listdir(res_dir)) if os.path.isdir(res_dir) else []:
        if not (sub == "layout" or sub.startswith("layout-")):
            continue
        for f in os.listdir(os.path.join(res_dir, sub)):
            if f.endswith(".xml"):
                layouts.setdefault(f[:-4], []).append(os.path.join(res_dir, sub, f))
    n = 0
    for name, files in sorted(layouts.items()):
        fields, root_type, is_merge, ignore = {}, None, False, False
        for path in files:
            root = ET.parse(path).getroot()
            if root.get("{%s}viewBindingIgnore" % TOOLS) == "true":
                ignore = True
            if root.tag == "merge":
                is_merge = True
                rt = "android.view.View"
            else:
                rt = view_type(root.tag, root) or "android.view.View"
            root_type = rt if root_type in (None, rt) else "android.view.View"
            for el in root.iter():
                vid = el.get(A + "id")
                if not vid or not vid.startswith("@+id/") and not vid.startswith("@id/"):
                    continue
                rid = vid.split("/", 1)[1]
                if el.tag == "include":
                    lay = el.get("layout", "").split("/")[-1]
                    t = pkg + ".databinding." + camel(lay, True) + "Binding"
                else:
                    t = view_type(el.tag, el)
                    if t is None:
                        continue
                prev = fields.get(rid)
                seen = (prev[2] if prev else 0) + 1  # in how many layout variants the id occurs
                fields[rid] = (t if prev is None or prev[0] == t else "android.view.View", el is root, seen)
        if ignore:
            continue
        cls = camel(name, True) + "Binding"
        lines = [f"package {pkg}.databinding;", "",
                 "import android.view.LayoutInflater;", "import android.view.View;", "import android.view.ViewGroup;",
                 "import androidx.annotation.NonNull;", "import androidx.annotation.Nullable;",
                 "import androidx.viewbinding.ViewBinding;", f"import {pkg}.R;", "",
                 "/** Generated by tools/android-prep.py from res/layout/%s.xml (ViewBinding-compatible API). */" % name,
                 f"public final class {cls} implements ViewBinding {{",
                 f"  @NonNull private final {root_type} rootView;"]
        nvar = len(files)
        for rid, (t, is_root, seen) in sorted(fields.items()):
            ann = "@NonNull" if seen >= nvar else "@Nullable"  # absent from some layout-* variant
            lines.append(f"  {ann} public final {t} {camel(rid)};")
        lines.append("")
        params = ", ".join([f"@NonNull {root_type} rootView"] + [f"{t} {camel(r)}" for r, (t, _, _) in sorted(fields.items())])
        lines.append(f"  private {cls}({params}) {{")
        lines.append("    this.rootView = rootView;")
        for rid in sorted(fields):
            lines.append(f"    this.{camel(rid)} = {camel(rid)};")
        lines += ["  }", "", "  @Override @NonNull public %s getRoot() { return rootView; }" % root_type, ""]
        if is_merge:
            lines += [f"  @NonNull public static {cls} inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {{",
                      f"    if (parent == null) throw new NullPointerException(\"parent\");",
                      f"    inflater.inflate(R.layout.{name}, parent);",
                      f"    return bind(parent);", "  }", ""]
        else:
            lines += [f"  @NonNull public static {cls} inflate(@NonNull LayoutInflater inflater) {{",
                      "    return inflate(inflater, null, false);", "  }", "",
                      f"  @NonNull public static {cls} inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {{",
                      f"    View root = inflater.inflate(R.layout.{name}, parent, false);",
                      "    if (attachToParent) parent.addView(root);",
                      "    return bind(root);", "  }", ""]
        lines.append(f"  @NonNull public static {cls} bind(@NonNull View rootView) {{")
        args = []
        for rid, (t, is_root, seen) in sorted(fields.items()):
            v = camel(rid)
            optional = seen < nvar
            if is_root:
                lines.append(f"    {t} {v} = ({t}) rootView;")
            elif t.endswith("Binding"):
                lines.append(f"    View {v}Root = rootView.findViewById(R.id.{rid});")
                if optional:
                    lines.append(f"    {t} {v} = {v}Root == null ? null : {t}.bind({v}Root);")
                else:
                    lines.append(f"    if ({v}Root == null) throw new NullPointerException(\"Missing required view with ID: \" + rootView.getResources().getResourceName(R.id.{rid}));")
                    lines.append(f"    {t} {v} = {t}.bind({v}Root);")
            else:
                lines.append(f"    {t} {v} = rootView.findViewById(R.id.{rid});")
                if not optional:
                    lines.append(f"    if ({v} == null) throw new NullPointerException(\"Missing required view with ID: \" + rootView.getResources().getResourceName(R.id.{rid}));")
            args.append(v)
        lines.append(f"    return new {cls}(" + ", ".join([f"({root_type}) rootView"] + args) + ");")
        lines += ["  }", "}", ""]
        out = os.path.join(gen_dir, *pkg.split("."), "databinding", cls + ".java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(out, "w").write("\n".join(lines))
        n += 1
    return n


# ---------------------------------------------------------------- 0: sources
def copy_sources(src, dest, excludes):
    """Mirror src into dest without the excluded files/folders (paths relative to src, or to
    src/com/ixmerex/fan for the app's own packages); only changed files are rewritten."""
    ex = [e.strip("/") for e in excludes]
    def kept(rel):
        for e in ex:
            for r in (rel, rel[len("com/ixmerex/fan/"):] if rel.startswith("com/ixmerex/fan/") else None):
                if r is not None and (r == e or r.startswith(e + "/")):
                    return False
        return True
    want = set()
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src).replace(os.sep, "/")
            if kept(rel):
                want.add(rel)
    for d, _, files in os.walk(dest):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), dest).replace(os.sep, "/")
            if rel not in want:
                os.remove(os.path.join(d, f))
    for rel in want:
        sp, dp = os.path.join(src, rel), os.path.join(dest, rel)
        data = open(sp, "rb").read()
        if not os.path.exists(dp) or open(dp, "rb").read() != data:
            os.makedirs(os.path.dirname(dp), exist_ok=True)
            open(dp, "wb").write(data)
    return len(want)


# ---------------------------------------------------------------- main
def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--basedir", required=True)
    ap.add_argument("--build-dir", required=True)
    ap.add_argument("--package", default=None)
    ap.add_argument("--framework-res", default="/usr/share/android-framework-res/framework-res.apk")
    ap.add_argument("--framework-api", type=int, default=29, help="API level of framework-res.apk (Debian: 29)")
    ap.add_argument("--max-res-api", type=int, default=99,
                    help="drop library -vNN resource folders above this up front (default: keep, drop failing files)")
    ap.add_argument("--min-sdk", type=int, default=24)
    ap.add_argument("--target-sdk", type=int, default=35)
    ap.add_argument("--extra-package", action="append", default=[],
                    help="another package that gets a full copy of the app's R")
    ap.add_argument("--exclude", action="append", default=[], help="a source file or folder kept out of the build")
    ap.add_argument("--full-library-r", action="store_true",
                    help="let aapt write a full R for every library package (--extra-packages); slow to compile")
    o = ap.parse_args()
    base, build = o.basedir, o.build_dir
    if not shutil.which("aapt") or not os.path.exists(o.framework_res):
        sys.exit("needs Debian packages aapt and android-framework-res (apt-get install -y aapt android-framework-res)")

    n = copy_sources(os.path.join(base, "src", "main", "java"), os.path.join(build, "src-main"), o.exclude)
    log(f"{n} source files -> target/src-main ({len(o.exclude)} kept out)")

    aar_root = os.path.join(build, "aar")
    main_aars = unpack_aars(aar_root, "main")
    test_aars = unpack_aars(aar_root, "test")
    n1 = extract_classes(main_aars, os.path.join(build, "classes"))
    n2 = extract_classes(test_aars, os.path.join(build, "test-classes"))
    log(f"{len(main_aars)} main AARs ({n1} jars) -> target/classes, {len(test_aars)} test AARs ({n2} jars) -> target/test-classes")

    andir = os.path.join(build, "android")
    os.makedirs(andir, exist_ok=True)
    lib_manifests = [os.path.join(d, "AndroidManifest.xml") for d in main_aars + test_aars
                     if os.path.exists(os.path.join(d, "AndroidManifest.xml"))]
    merged = os.path.join(andir, "AndroidManifest.xml")
    pkg = merge_manifests(os.path.join(base, "src", "main", "AndroidManifest.xml"), lib_manifests, merged,
                          o.package, o.min_sdk, o.target_sdk)

    known = framework_attrs(o.framework_res)
    res_dirs = [os.path.join(base, "src", "main", "res")]
    extra, fixes = [], []
    for d in main_aars + test_aars:
        mf = os.path.join(d, "AndroidManifest.xml")
        lp = manifest_package(mf) if os.path.exists(mf) else None
        if lp and lp != pkg and lp not in extra:
            extra.append(lp)
        r = os.path.join(d, "res")
        if os.path.isdir(r) and os.listdir(r):
            fr = os.path.join(andir, "res", os.path.basename(d))
            removed = filtered_res(r, fr, known, o.max_res_api)
            fixes += [os.path.basename(d) + ": " + x for x in removed]
            res_dirs.append(fr)
    assets = [a for a in [os.path.join(base, "src", "main", "assets")] if os.path.isdir(a)]
    gen = os.path.join(build, "generated-sources", "android")
    shutil.rmtree(gen, ignore_errors=True)
    apk = os.path.join(andir, "resources.ap_")
    aapt_until_clean((merged, res_dirs, (extra if o.full_library_r else []) + o.extra_package, o.framework_res, gen, apk, assets,
                      o.min_sdk, o.target_sdk), os.path.join(andir, "res"), o.framework_api, fixes)
    open(os.path.join(andir, "res-fixes.txt"), "w").write("\n".join(fixes) + "\n")
    if not o.full_library_r:
        table = parse_r_java(os.path.join(gen, *pkg.split("."), "R.java"))
        per_pkg = {}
        for d in main_aars + test_aars:
            mf = os.path.join(d, "AndroidManifest.xml")
            lp = manifest_package(mf) if os.path.exists(mf) else None
            if lp and lp != pkg:
                per_pkg.setdefault(lp, set()).update(read_r_txt(os.path.join(d, "R.txt")))
        missing = sum(write_library_r(table, lp, syms, gen) for lp, syms in per_pkg.items() if syms)
        extra = [lp for lp, syms in per_pkg.items() if syms]
        if missing:
            open(os.path.join(andir, "r-missing.txt"), "w").write("\n".join(MISSING_R) + "\n")
            log(f"{missing} library R symbols have no resource left (set to 0; target/android/r-missing.txt)")
    log(f"aapt: {len(res_dirs)} res dirs, R for {pkg} + {len(extra)} library packages; "
        f"{len(fixes)} resource edits for framework API {o.framework_api} (target/android/res-fixes.txt)")

    nb = gen_viewbinding(os.path.join(base, "src", "main", "res"), pkg, gen)
    log(f"{nb} ViewBinding classes")

    cfg = os.path.join(build, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    with open(cfg, "w") as f:
        f.write(f"android_merged_manifest={merged}\n")
        f.write(f"android_resource_apk={apk}\n")
        f.write(f"android_custom_package={pkg}\n")
    log("wrote " + os.path.relpath(cfg, base))


if __name__ == "__main__":
    main()
