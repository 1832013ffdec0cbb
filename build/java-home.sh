# Sourced by .ci/run and the README's commands: points JAVA_HOME at a JDK of version 21 or newer
# when the default java is older.
if ! java -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
    for jdk in /usr/lib/jvm/*; do
        if [ -x "$jdk/bin/javac" ] && "$jdk/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
            export JAVA_HOME="$jdk"
            export PATH="$jdk/bin:$PATH"
            break
        fi
    done
fi
