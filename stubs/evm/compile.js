// Compiles a contract of stubs/evm/contracts with solc (npm) for the local chain's EVM and prints its creation bytecode
// (hex, no 0x): node compile.js File.sol ContractName. Imports come from node_modules. Run by LocalChain.
const solc = require('solc');
const fs = require('fs');
const path = require('path');
const [file, name] = process.argv.slice(2);
const input = {
  language: 'Solidity',
  sources: { [file]: { content: fs.readFileSync(path.join(__dirname, 'contracts', file), 'utf8') } },
  settings: { evmVersion: 'paris', optimizer: { enabled: true, runs: 200 }, outputSelection: { '*': { '*': ['evm.bytecode.object'] } } },
};
const imports = (p) => ({ contents: fs.readFileSync(path.join(__dirname, 'node_modules', p), 'utf8') });
const out = JSON.parse(solc.compile(JSON.stringify(input), { import: imports }));
const errors = (out.errors || []).filter((e) => e.severity === 'error');
if (errors.length) { console.error(errors.map((e) => e.formattedMessage).join('\n')); process.exit(1); }
process.stdout.write(out.contracts[file][name].evm.bytecode.object);
