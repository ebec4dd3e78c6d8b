#!/usr/bin/env python3
"""Stand-in for a network receipt printer (a device): listens on the given loopback address, port
9100, and appends every byte that it receives to the given file.
Usage: python3 stubs/printer.py 127.0.0.1 printed.bin"""
import socket
import sys

host, path = sys.argv[1], sys.argv[2]
with socket.create_server((host, 9100)) as server:
    while True:
        connection, _ = server.accept()
        with connection, open(path, "ab") as out:
            while data := connection.recv(4096):
                out.write(data)
                out.flush()
