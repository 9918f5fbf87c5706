/*
 * Stand-in for the native NonStop service program: the JNI side of
 * com.ibm.tivoli.cas.agent.nonstop.NoStop, with only the natives that the agent calls.
 * Start prints its args, keeps the folder given as -DIRECTORY="..." and blocks until Stop or Restart.
 * getState reads the number in the file "state" of that folder, which plays the service's part:
 * 1 means stopped through the service, 2 restarted through it, 0 (or no file) neither.
 * It prints to stderr: the Gogo shell closes stdout when it stops, before the agent's bundle stops.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define DIRECTORY_ARG "-DIRECTORY=\""

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t released = PTHREAD_COND_INITIALIZER;
static int done = 0;
static char directory[4096];

JNIEXPORT jint JNICALL Java_com_ibm_tivoli_cas_agent_nonstop_NoStop_Start(JNIEnv *env, jobject self, jstring args)
{
    const char *text = (*env)->GetStringUTFChars(env, args, NULL);
    const char *dir = strstr(text, DIRECTORY_ARG);

    fprintf(stderr, "NonStop Start: %s\n", text);
    pthread_mutex_lock(&lock);
    if (dir != NULL) {
        dir += strlen(DIRECTORY_ARG);
        size_t len = strcspn(dir, "\"");
        if (len >= sizeof directory)
            len = sizeof directory - 1;
        memcpy(directory, dir, len);
        directory[len] = '\0';
    }
    (*env)->ReleaseStringUTFChars(env, args, text);
    while (!done)
        pthread_cond_wait(&released, &lock);
    pthread_mutex_unlock(&lock);
    return 0;
}

static void release(const char *which)
{
    fprintf(stderr, "NonStop %s\n", which);
    pthread_mutex_lock(&lock);
    done = 1;
    pthread_cond_broadcast(&released);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ibm_tivoli_cas_agent_nonstop_NoStop_Stop(JNIEnv *env, jobject self)
{
    release("Stop");
}

JNIEXPORT void JNICALL Java_com_ibm_tivoli_cas_agent_nonstop_NoStop_Restart(JNIEnv *env, jobject self)
{
    release("Restart");
}

JNIEXPORT jint JNICALL Java_com_ibm_tivoli_cas_agent_nonstop_NoStop_getState(JNIEnv *env, jobject self)
{
    char path[sizeof directory + 8];
    int state = 0;
    FILE *file;

    pthread_mutex_lock(&lock);
    snprintf(path, sizeof path, "%s/state", directory);
    pthread_mutex_unlock(&lock);
    if (strcmp(path, "/state") == 0)
        return 0;
    file = fopen(path, "r");
    if (file != NULL) {
        if (fscanf(file, "%d", &state) != 1)
            state = 0;
        fclose(file);
    }
    return state;
}
