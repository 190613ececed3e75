// Compiles the contracts of stubs/evm/contracts with solc (npm) for the local chain's EVM, in one run, and prints their
// creation bytecode (hex, no 0x) as JSON by contract name: node compile.js. Imports come from node_modules. Run by
// LocalChain.
const solc = require('solc');
const fs = require('fs');
const path = require('path');
const dir = path.join(__dirname, 'contracts');
const sources = {};
for (const file of fs.readdirSync(dir).filter((f) => f.endsWith('.sol'))) {
  sources[file] = { content: fs.readFileSync(path.join(dir, file), 'utf8') };
}
const input = {
  language: 'Solidity',
  sources,
  settings: { evmVersion: 'paris', optimizer: { enabled: true, runs: 200 }, outputSelection: { '*': { '*': ['evm.bytecode.object'] } } },
};
const imports = (p) => ({ contents: fs.readFileSync(path.join(__dirname, 'node_modules', p), 'utf8') });
const out = JSON.parse(solc.compile(JSON.stringify(input), { import: imports }));
const errors = (out.errors || []).filter((e) => e.severity === 'error');
if (errors.length) { console.error(errors.map((e) => e.formattedMessage).join('\n')); process.exit(1); }
const bytecode = {};
for (const file of Object.keys(sources)) {
  for (const [name, contract] of Object.entries(out.contracts[file])) bytecode[name] = contract.evm.bytecode.object;
}
process.stdout.write(JSON.stringify(bytecode));
