// Compiles stubs/evm/contracts/CorporateAccount.sol with solc (npm) and prints the factory's creation bytecode;
// imports come from node_modules. Run by LocalChain.
const solc = require('solc');
const fs = require('fs');
const path = require('path');
const file = path.join(__dirname, 'contracts', 'CorporateAccount.sol');
const input = {
  language: 'Solidity',
  sources: { 'CorporateAccount.sol': { content: fs.readFileSync(file, 'utf8') } },
  settings: { evmVersion: 'paris', optimizer: { enabled: true, runs: 200 }, outputSelection: { '*': { '*': ['evm.bytecode.object'] } } },
};
const imports = (p) => ({ contents: fs.readFileSync(path.join(__dirname, 'node_modules', p), 'utf8') });
const out = JSON.parse(solc.compile(JSON.stringify(input), { import: imports }));
const errors = (out.errors || []).filter((e) => e.severity === 'error');
if (errors.length) { console.error(errors.map((e) => e.formattedMessage).join('\n')); process.exit(1); }
process.stdout.write(out.contracts['CorporateAccount.sol'].CorporateAccountFactory.evm.bytecode.object);
