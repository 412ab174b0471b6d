/*
 * Seeds FERIADO with eight rows in one multi-row INSERT, so the table from Atualizacao231 must
 * exist first. Every row has a NULL IDCLIENTE and DIAMESFIXO 'S'. Each row also uses the same
 * fixed id as both creator and updater, with NOW() filling both timestamps.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

/**
 * Classe que representa a atualizacao referente a insercao dos feriados
 * nacionais na tabela FERIADO
 */
public class Atualizacao232 extends AtualizacaoDeBancoBase {

    /**
     * Construtor padrao recebe a versao da atualizacao,
     * 
     * @param versaoDaAtualizacao versao da atualizacao
     */
    public Atualizacao232(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // No column list is given, so each tuple must match FERIADO's column order exactly:
        // IDFERIADO, IDCLIENTE, DATA, DESCRICAO, DIAMESFIXO, IDUSUARIOCRIADOR, DATACRIACAO,
        // IDUSUARIOATUALIZADOR, DATAATUALIZACAO. Adding or reordering table columns breaks this
        // insert.
        sql.append(" INSERT INTO FERIADO VALUES ");
        sql.append("	('0747e3f0-8ea3-4911-b18c-4b90d8f6d434', NULL, '2000-01-01', 'Ano novo', 'S', '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW(), '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW()), ");
        sql.append("	('760b5c2b-cbaa-48aa-856f-b7cbab456657', NULL, '2000-04-21', 'Tiradentes', 'S', '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW(), '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW()), ");
        sql.append("	('ad0d9037-22ce-41fd-be49-fa8c2d9ae245', NULL, '2000-05-01', 'Dia do trabalho', 'S', '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW(), '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW()), ");
        sql.append("	('89b7d98e-35ac-41f3-a5d7-00918319a7ff', NULL, '2000-09-07', 'Dia da Independ" + '\u00ea' + "ncia do Brasil', 'S', '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW(), '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW()), ");
        sql.append("	('46da15d7-5f37-4463-90df-c87d9cdd5b8c', NULL, '2000-10-12', 'Nossa Senhora Aparecida', 'S', '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW(), '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW()), ");
        sql.append("	('81fb86ec-d39e-4d66-ad14-4568c7309cce', NULL, '2000-11-02', 'Finados', 'S', '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW(), '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW()), ");
        sql.append("	('8ce7338d-56b6-4165-9f42-845c399cef77', NULL, '2000-11-15', 'Proclama" + '\u00e7' + "" + '\u00e3' + "o da Rep" + '\u00fa' + "blica', 'S', '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW(), '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW()), ");
        sql.append("	('a18aad8c-7a3d-4b42-a462-cf8935326fb2', NULL, '2000-12-25', 'Natal', 'S', '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW(), '41f3e5ce-ae13-8c9f-adf8-2bddd2614254', NOW()); ");

        this.executor.executar(sql);

    }

}
