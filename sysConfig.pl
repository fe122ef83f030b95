node(n1, node, localhost, 8061).
node(n2, node, localhost, 8062).
