#!/usr/bin/env python3
"""Build step (generate-sources) that does what the Android Gradle plugin would do for this app.

- Explodes every AAR that maven-dependency-plugin copied to target/aars, and unzips its
  classes.jar and libs/*.jar into target/classes, where kotlinc, kapt, javac and surefire see them.
- Links src/main/res with every library's res/ by Debian's aapt into target/resources.ap_, and
  writes each library's R.java (target/generated-sources/r); aapt's own R for the app is set
  aside and compared with the hand-written src/main/java/com/tornevo/materia/R.java.
- Writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.tornevo.materia'


def explode(aar, into):
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)


def unzip_classes(jar, classes):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith('/') or entry == 'META-INF/MANIFEST.MF':
                continue
            z.extract(entry, classes)


def fix_values(res):
    """aapt v1 rejects <id name="x"/> and the API 31 attribute android:lStar in library values."""
    for folder in os.listdir(res):
        if not folder.startswith('values'):
            continue
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            text = open(path, encoding='utf-8').read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = '\n'.join(l for l in fixed.split('\n') if 'android:lStar' not in l)
            if fixed != text:
                open(path, 'w', encoding='utf-8').write(fixed)


def manifest_without(manifest, out, attributes):
    """A copy of the manifest for aapt, without attributes that framework-res (API 29) lacks."""
    text = open(manifest, encoding='utf-8').read()
    for attribute in attributes:
        text = re.sub(r'\s+android:%s="[^"]*"' % attribute, '', text)
    open(out, 'w', encoding='utf-8').write(text)


def ids(r_java):
    """(class, field) -> id of every int field in an R.java."""
    found = {}
    kind = None
    for line in open(r_java, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and kind:
            found[(kind, m.group(1))] = int(m.group(2), 16)
    return found


def main():
    base = sys.argv[1]
    target = os.path.join(base, 'target')
    aars = os.path.join(target, 'aars')
    exploded = os.path.join(target, 'aar')
    classes = os.path.join(target, 'classes')
    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(classes, exist_ok=True)

    res_dirs, packages = [], []
    for aar in sorted(os.listdir(aars)):
        if not aar.endswith('.aar'):
            continue
        into = os.path.join(exploded, aar[:-4])
        if not os.path.isdir(into):
            explode(os.path.join(aars, aar), into)
            jars = [os.path.join(into, 'classes.jar')]
            libs = os.path.join(into, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.isfile(jar):
                    unzip_classes(jar, classes)
            if os.path.isdir(os.path.join(into, 'res')):
                fix_values(os.path.join(into, 'res'))
        res = os.path.join(into, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        r_txt = os.path.join(into, 'R.txt')
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            package = re.search(r'package="([^"]+)"',
                                open(os.path.join(into, 'AndroidManifest.xml'), encoding='utf-8').read())
            if package and package.group(1) not in packages:
                packages.append(package.group(1))

    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    os.makedirs(os.path.join(target, 'aapt'), exist_ok=True)
    aapt_manifest = os.path.join(target, 'aapt', 'AndroidManifest.xml')
    manifest_without(manifest, aapt_manifest, ['dataExtractionRules'])

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', aapt_manifest,
               '-I', FRAMEWORK_RES, '-S', os.path.join(base, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['--extra-packages', ':'.join(packages), '-J', gen,
                '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(command, check=True)

    # aapt's R for the app would clash with the hand-written one: keep it aside and check that
    # every id the hand-written R gives is the one in the resource table.
    app_r = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    aside = os.path.join(target, 'R-aapt.java')
    shutil.move(app_r, aside)
    table = ids(aside)
    wrong = ['%s.%s: R.java 0x%08x, table %s' % (k[0], k[1], v, hex(table[k]) if k in table else 'none')
             for k, v in ids(os.path.join(base, 'src', 'main', 'java', *APP_PACKAGE.split('.'), 'R.java')).items()
             if table.get(k) != v]
    if wrong:
        sys.exit('R.java does not match the resource table:\n' + '\n'.join(wrong))

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
