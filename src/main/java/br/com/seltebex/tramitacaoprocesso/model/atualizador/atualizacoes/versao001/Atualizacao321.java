/*
 * Copies requester data from processo into processorequerente, giving one new row to each processo
 * whose idlocaltramitacao is null and generating each key with uuid_generate_v4. It reads the
 * requester columns that Atualizacao323 later drops from processo, so it must run before that
 * update.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao321 extends AtualizacaoDeBancoBase {

    public Atualizacao321(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();
        // uuid_generate_v4 comes from the PostgreSQL uuid-ossp extension; IF NOT EXISTS skips
        // creation when the extension is already installed.
        sql.append(" CREATE EXTENSION IF NOT EXISTS \"uuid-ossp\"; ");
        sql.append(" INSERT INTO processorequerente( ");
        // The SELECT list must match this column list position by position, since INSERT ...
        // SELECT pairs them by order, not by name.
        sql.append(" idprocessorequerente, idprocesso, principal, sigilo, tipopessoa, cpfcnpj, nome, nomefantasia, ");
        sql.append(" cep, endereco, numero, complemento, bairro, uf, cidade, rg, datanascimento, telefone, celular, ");
        sql.append(" email, site, inscricaoestadual, inscricaomunicipal, horassolicitadas, idusuariocriador, ");
        sql.append(" datacriacao, idusuarioatualizador, dataatualizacao) ");
        // Every copied row gets principal = 'S'. Example: a processo with idlocaltramitacao null
        // and nomerequerente set yields one processorequerente row with a fresh id, the same
        // idprocesso and that name in nome. A processo with a local set yields none.
        sql.append(" SELECT uuid_generate_v4(), idprocesso, 'S', sigilorequerente, tipopessoarequerente, cpfcnpjrequerente, ");
        sql.append("        nomerequerente, nomefantasia, ceprequerente, enderecorequerente, numerorequerente, complementorequerente, ");
        sql.append("        bairrorequerente, ufrequerente, cidaderequerente, rgrequerente, datanascimentorequerente, telefonerequerente, ");
        sql.append("        celularrequerente, emailrequerente, siterequerente, inscricaoestadualrequerente, inscricaomunicipalrequerente, ");
        sql.append("        horassolicitadasrequerente, idusuariocriador, datacriacao, idusuarioatualizador, dataatualizacao ");
        sql.append("   FROM processo ");
        sql.append("  WHERE idlocaltramitacao is null; ");

        executor.executar(sql);
    }

}
