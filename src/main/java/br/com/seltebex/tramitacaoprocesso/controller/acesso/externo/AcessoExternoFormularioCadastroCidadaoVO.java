package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;

import java.sql.Timestamp;

import lombok.Data;

/**
 * Cadastro do cidadão pelo acesso externo. tipoDocumento 0 é pessoa física (cpfCnpj é o CPF,
 * nome e dataNascimento); outro valor é pessoa jurídica (CNPJ, razaoSocial e nomeFantasia).
 */
@Data
public class AcessoExternoFormularioCadastroCidadaoVO {

    private Integer tipoDocumento;
    private String cpfCnpj;
    private String nome;
    private String apelido;
    private Timestamp dataNascimento;
    private String razaoSocial;
    private String nomeFantasia;
    private String email;
    private String senha;
    private String telefone;
    private String celular;
    private String cep;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private CidadeIbgeModel cidade;
    private EstadoBrasil uf;

}
